/*
 * Starts a Spring Boot application and registers the blog configuration bean it serves from: the
 * blog name, description, author, about text and two outside links, with posts read from the
 * "posts" class path folder. In the tests, auto-configuration creates no blog controller unless
 * such a configuration bean exists.
 */
package io.github.mellebex.blog.example;

import io.github.mellebex.blog.config.MinimalBlogConfiguration;

import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class ExampleBlogApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleBlogApplication.class, args);
    }

    @Bean
    public MinimalBlogConfiguration minimalBlogConfiguration() {
        return MinimalBlogConfiguration.builder()
                .blogName("Example blog")
                .blogDescription("Notes kept as files")
                .author("A. Writer")
                .aboutContent("A short blog served from Markdown and HTML files.")
                .elsewhereLinks(List.of(
                        MinimalBlogConfiguration.ElsewhereLinks.builder().name("Spring Boot").link("https://spring.io/projects/spring-boot").build(),
                        MinimalBlogConfiguration.ElsewhereLinks.builder().name("CommonMark").link("https://commonmark.org").build()))
                .resourcesRootDir("posts")
                .postsOnPage(2)
                .build();
    }
}
