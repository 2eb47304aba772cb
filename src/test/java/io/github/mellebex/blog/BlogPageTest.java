/*
 * Starts the full application against the test "posts" folder and checks the served pages over
 * MockMvc, then checks that the blog auto-configuration alone, with no configuration bean, creates
 * no controller.
 */
package io.github.mellebex.blog;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import io.github.mellebex.blog.config.MinimalBlogAutoConfiguration;
import io.github.mellebex.blog.config.MinimalBlogConfiguration;
import io.github.mellebex.blog.controller.FileBasedBlogController;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Setting blog.baseUrl to "/blog" is why both requests below go to "/blog" rather than the root.
 */
@SpringBootTest(properties = "blog.baseUrl=/blog")
@AutoConfigureMockMvc
class BlogPageTest {

    /**
     * Nested configuration that the test context boots, supplying the configuration bean that the
     * blog controller needs.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class BlogApplication {
        @Bean
        MinimalBlogConfiguration minimalBlogConfiguration() {
            return MinimalBlogConfiguration.builder()
                    .blogName("Test blog")
                    .elsewhereLinks(List.of(MinimalBlogConfiguration.ElsewhereLinks.builder()
                            .name("Code").link("https://example.org/code").build()))
                    .resourcesRootDir("posts")
                    .postsOnPage(1)
                    .build();
        }
    }

    @Autowired
    private MockMvc mockMvc;

    @Test
    void servesPagesOfPostsNewestFirst() throws Exception {
        // Page 0 shows only the newest post, "Second post", and links to the next page as "?p=1";
        // the older post must not appear.
        mockMvc.perform(get("/blog"))
                .andExpect(status().isOk())
                .andExpect(content().string(allOf(
                        containsString("<h1>Test blog</h1>"),
                        containsString("<a href=\"https://example.org/code\">Code</a>"),
                        containsString("<h2>Second post</h2>"),
                        containsString("<a href=\"?p=1\">"),
                        not(containsString("My first post")))));
        // Page numbers count from zero, so p=1 is the second page and holds "My first post", whose
        // Markdown table is rendered with the "table" class.
        mockMvc.perform(get("/blog").param("p", "1"))
                .andExpect(status().isOk())
                .andExpect(content().string(allOf(
                        containsString("<h2>My first post</h2>"),
                        containsString("<table class=\"table\">"),
                        not(containsString("Second post")))));
    }

    @Test
    void createsNoControllerWithoutABlogConfiguration() {
        // Only the auto-configuration is loaded and no configuration bean is registered, so the
        // controller must be absent.
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(MinimalBlogAutoConfiguration.class))
                .run(context -> assertThat(context).doesNotHaveBean(FileBasedBlogController.class));
    }
}
