/*
 * Serves the blog's main page at the path given by the blog.baseUrl property. It fills the view
 * model with the configuration, the external links, an empty set of dates and one page of posts.
 * The repository returns posts newest first, sized by postsOnPage. The view is rendered under the
 * name "blog".
 */
package io.github.mellebex.blog.controller;

import io.github.mellebex.blog.config.MinimalBlogConfiguration;
import io.github.mellebex.blog.data.Post;
import io.github.mellebex.blog.data.PostsFileBasedRepository;

import java.util.Collections;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping("${blog.baseUrl}")
public class FileBasedBlogController {

    private final MinimalBlogConfiguration blogConfiguration;
    private final PostsFileBasedRepository postsRepo;

    /**
     * Lets checked exceptions from the repository call escape without a throws clause.
     */
    @SneakyThrows
    @GetMapping
    public String mainPage(ModelMap modelMap, @RequestParam("p") Optional<Integer> page) {

        modelMap.addAttribute("blog", blogConfiguration);
        modelMap.addAttribute("dates", Collections.emptySet());
        modelMap.addAttribute("elsewheres", blogConfiguration.getElsewhereLinks());

        // For example, with no p and postsOnPage 5, this asks for page 0 holding up to 5 posts.
        Page<Post> postsPageFromLatest = postsRepo.getPostsPageFromLatest(page.orElse(0), blogConfiguration.getPostsOnPage());
        modelMap.addAttribute("postsPage", postsPageFromLatest);

        // A view name, resolved by the configured view resolver, not a response body.
        return "blog";
    }
}
