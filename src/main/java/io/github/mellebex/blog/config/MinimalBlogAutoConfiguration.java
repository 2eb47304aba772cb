/*
 * Registers the blog's controller and its file-based post repository as Spring beans, each only
 * when the context already holds a MinimalBlogConfiguration bean. The repository is built from
 * that configuration. Spring then passes the repository, together with the same configuration,
 * into the controller factory method, so one configuration object drives both beans.
 */
package io.github.mellebex.blog.config;

import io.github.mellebex.blog.controller.FileBasedBlogController;
import io.github.mellebex.blog.data.PostsFileBasedRepository;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MinimalBlogAutoConfiguration {

    @Bean
    @ConditionalOnBean(MinimalBlogConfiguration.class)
    public FileBasedBlogController blogController(MinimalBlogConfiguration minimalBlogConfiguration, PostsFileBasedRepository postsFileBasedRepository) {
        return new FileBasedBlogController(minimalBlogConfiguration, postsFileBasedRepository);
    }

    /**
     * Shares the controller's condition, so the controller never lacks its repository when the
     * configuration is present.
     */
    @Bean
    @ConditionalOnBean(MinimalBlogConfiguration.class)
    public PostsFileBasedRepository postsRepository(MinimalBlogConfiguration minimalBlogConfiguration) {
        return new PostsFileBasedRepository(minimalBlogConfiguration);
    }
}
