/*
 * Holds the blog's display settings, outbound links, resource root directory and page size, built
 * with the Lombok builder.
 */
package io.github.mellebex.blog.config;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class MinimalBlogConfiguration {

    /**
     * Because this final field is initialized, Lombok leaves it out of the builder, so every
     * instance is FILE_BASED.
     */
    private final BlogType type = BlogType.FILE_BASED;
    private String blogName;
    private String blogDescription;
    private String author;
    private String aboutContent;
    private List<ElsewhereLinks> elsewhereLinks;
    private String resourcesRootDir;
    /**
     * Left unset in the builder, this is 0.
     */
    private int postsOnPage;

    @Data
    @Builder
    public static class ElsewhereLinks {
        private String name;
        private String link;
    }
}
