/*
 * Tests the file-based post repository by reading posts from the class path: first from the test
 * "posts" folder on disk, then from a jar built at run time and placed on the thread's context
 * class loader. Each case checks that posts come newest first, with titles taken from file names
 * and content turned into HTML.
 */
package io.github.mellebex.blog.data;

import static org.assertj.core.api.Assertions.assertThat;

import io.github.mellebex.blog.config.MinimalBlogConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.data.domain.Page;

class PostsFileBasedRepositoryTest {

  /**
   * Builds a repository whose configuration sets only the resources root folder.
   */
  private static PostsFileBasedRepository repository(final String root) {
    return new PostsFileBasedRepository(MinimalBlogConfiguration.builder().resourcesRootDir(root).build());
  }

  @Test
  void readsPostsFromDiskNewestFirstSkippingOtherFoldersAndFiles() {
    final List<Post> posts = repository("posts").getAllPostsFromLatest();

    // Dates come from the post folders and are ordered newest first.
    assertThat(posts).extracting(Post::getDate).containsExactly("2021-04-01", "2021-03-07");
    assertThat(posts).extracting(Post::getTitle).containsExactly("Second post", "My first post");
    assertThat(posts.get(0).getContent()).isEqualTo("<p>Second <b>post</b></p>\n");
    assertThat(posts.get(1).getContent()).contains("<table class=\"table\">", "<del>old</del> new");
  }

  @Test
  void pagesKeepTheRealTotal() {
    // Page index 1 with size 1 is the second post; the total still counts both.
    final Page<Post> second = repository("posts").getPostsPageFromLatest(1, 1);
    assertThat(second.getContent()).extracting(Post::getTitle).containsExactly("My first post");
    assertThat(second.getTotalElements()).isEqualTo(2);

    // Page 3 lies past the two posts, so it is empty, yet the total stays 2.
    final Page<Post> pastTheEnd = repository("posts").getPostsPageFromLatest(3, 1);
    assertThat(pastTheEnd.getContent()).isEmpty();
    assertThat(pastTheEnd.getTotalElements()).isEqualTo(2);
  }

  @Test
  void readsPostsFromAPackagedJarNewestFirstSkippingOtherFoldersAndFiles(@TempDir final Path dir) throws Exception {
    final File jar = dir.resolve("posts.jar").toFile();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      // Null content marks a folder entry, whose name ends in '/', written with no bytes;
      // "notes.txt" and the "drafts" folder must not turn up as posts.
      for (final String[] entry : new String[][] {
          {"jarposts/", null},
          {"jarposts/2021-03-07/", null},
          {"jarposts/2021-03-07/my-first-post.md", "~~old~~ new"},
          {"jarposts/2022-01-02/", null},
          {"jarposts/2022-01-02/a-later-post.html", "<p>later</p>"},
          {"jarposts/2022-01-02/notes.txt", "not a post"},
          {"jarposts/drafts/", null},
          {"jarposts/drafts/a-draft.md", "not yet"}}) {
        out.putNextEntry(new JarEntry(entry[0]));
        if (entry[1] != null) {
          out.write(entry[1].getBytes(StandardCharsets.UTF_8));
        }
      }
    }
    // The context class loader is swapped so class path lookups also see the jar, and it is
    // restored in finally so later tests see the old loader.
    final Thread thread = Thread.currentThread();
    final ClassLoader before = thread.getContextClassLoader();
    try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, before)) {
      thread.setContextClassLoader(loader);
      final List<Post> posts = repository("jarposts").getAllPostsFromLatest();

      assertThat(posts).extracting(Post::getDate).containsExactly("2022-01-02", "2021-03-07");
      // Titles come from file names: "a-later-post" becomes "A later post".
      assertThat(posts).extracting(Post::getTitle).containsExactly("A later post", "My first post");
      // The ".html" body is kept as written, while the ".md" body is rendered, "~~old~~" becoming
      // "<del>old</del>" inside a paragraph with a trailing newline.
      assertThat(posts).extracting(Post::getContent).containsExactly("<p>later</p>", "<p><del>old</del> new</p>\n");
    } finally {
      thread.setContextClassLoader(before);
    }
  }
}
