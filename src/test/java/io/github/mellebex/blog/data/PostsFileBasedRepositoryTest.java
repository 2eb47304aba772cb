package io.github.mellebex.blog.data;

import static org.assertj.core.api.Assertions.assertThat;

import io.github.mellebex.blog.config.MinimalBlogConfiguration;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.Page;

class PostsFileBasedRepositoryTest {

  private static PostsFileBasedRepository repository(final String root) {
    return new PostsFileBasedRepository(MinimalBlogConfiguration.builder().resourcesRootDir(root).build());
  }

  @Test
  void readsPostsFromDiskNewestFirstSkippingOtherFoldersAndFiles() {
    final List<Post> posts = repository("posts").getAllPostsFromLatest();

    assertThat(posts).extracting(Post::getDate).containsExactly("2021-04-01", "2021-03-07");
    assertThat(posts).extracting(Post::getTitle).containsExactly("Second post", "My first post");
    assertThat(posts.get(0).getContent()).isEqualTo("<p>Second <b>post</b></p>\n");
    assertThat(posts.get(1).getContent()).contains("<table class=\"table\">", "<del>old</del> new");
  }

  @Test
  void pagesKeepTheRealTotal() {
    final Page<Post> second = repository("posts").getPostsPageFromLatest(1, 1);
    assertThat(second.getContent()).extracting(Post::getTitle).containsExactly("My first post");
    assertThat(second.getTotalElements()).isEqualTo(2);

    final Page<Post> pastTheEnd = repository("posts").getPostsPageFromLatest(3, 1);
    assertThat(pastTheEnd.getContent()).isEmpty();
    assertThat(pastTheEnd.getTotalElements()).isEqualTo(2);
  }
}
