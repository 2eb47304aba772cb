/*
 * Contract for reading blog posts newest first, either as a full list or one page.
 */
package io.github.mellebex.blog.data;

import java.io.IOException;
import java.util.List;

import org.springframework.data.domain.Page;

public interface PostsRepository {
  List<Post> getAllPostsFromLatest() throws IOException;
  Page<Post> getPostsPageFromLatest(final int page, final int pageSize);
}
