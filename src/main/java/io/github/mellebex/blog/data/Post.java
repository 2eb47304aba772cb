/*
 * Holds one blog post: its date, title and rendered HTML content.
 */
package io.github.mellebex.blog.data;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Post {
  private String date;
  private String title;
  private String content;
}
