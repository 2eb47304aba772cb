/*
 * Loads blog posts from date-named folders under the configured resources root and turns each .md
 * or .html file into a Post. Each post's date is the folder name and its title comes from the file
 * name. getAllPostsFromLatest scans the root with ResourceScanner and reads posts as classpath
 * resources. As soon as a scanned entry is a plain file-system file, it hands the whole job to
 * getPostsAsFiles, which walks the folders with java.io.File instead. Both paths render Markdown
 * with the same tables and strikethrough setup and sort newest first, and getPostsPageFromLatest
 * cuts one page from that sorted list.
 */
package io.github.mellebex.blog.data;

import io.github.mellebex.blog.config.MinimalBlogConfiguration;
import io.github.mellebex.blog.util.MarkdownTablesBootstrapStylingFixer;
import io.github.mellebex.blog.util.ResourceScanner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;
import org.commonmark.Extension;
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension;
import org.commonmark.ext.gfm.tables.TablesExtension;
import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.util.StringUtils;
import org.thymeleaf.util.ArrayUtils;

public class PostsFileBasedRepository implements PostsRepository {
  private final MinimalBlogConfiguration minimalBlogConfiguration;
  private final ResourceScanner resourceScanner = new ResourceScanner();
  /**
   * Matches a whole name made of a year from 1900 to 2099, a month from 01 to 12 and a day from 01
   * to 31, with each pair split by '-', ' ', '/' or '.'. So "2021-03-07" passes, but "2021-13-07"
   * and "drafts" do not; only ranges are checked, so "2021-02-31" also passes.
   */
  private static final Pattern DATE_DIRECTORY =
      Pattern.compile("^(19|20)\\d\\d[- /.](0[1-9]|1[012])[- /.](0[1-9]|[12][0-9]|3[01])$");

  @SneakyThrows
  public List<Post> getPostsAsFiles() {
    final File blogResourcesRootDir =
        new ClassPathResource(minimalBlogConfiguration.getResourcesRootDir()).getFile();
    final List<Post> posts = new ArrayList<>();
    // Only subdirectories of the root are listed; File.list returns null when listing fails, and
    // requireNonNull turns that into a NullPointerException.
    Stream.of(
            Objects.requireNonNull(
                blogResourcesRootDir.list((current, name) -> new File(current, name).isDirectory())))
        .forEach(
            postsDirectoryName ->
                Stream.of(postsDirectoryName)
                    .filter(DATE_DIRECTORY.asPredicate())
                    .forEach(
                        dateString -> {
                          // Any failure in a date folder, including one unreadable post, is
                          // wrapped and aborts the whole load rather than just skipping that
                          // folder.
                          try {
                            final File dateAsDir =
                                new DefaultResourceLoader()
                                    .getResource(
                                        minimalBlogConfiguration.getResourcesRootDir()
                                            + "/"
                                            + dateString)
                                    .getFile();
                            // A file is kept only if its whole name matches the pattern: no double
                            // quote in the name, and it ends in .html or .md. Every other file in
                            // the folder is ignored.
                            Stream.of(
                                    Objects.requireNonNull(
                                        dateAsDir.list(
                                            (current, name) -> new File(current, name).isFile())))
                                .filter(
                                    Pattern.compile("[^\"]+\\.(html|md)").asMatchPredicate())
                                .forEach(
                                    postFileName -> {
                                      String postContent = "";
                                      try {
                                        // HTML posts are used byte for byte as UTF-8 text;
                                        // Markdown posts are rendered to HTML below.
                                        if (postFileName.endsWith("html")) {
                                          postContent =
                                              new String(
                                                  Files.readAllBytes(
                                                      new DefaultResourceLoader()
                                                          .getResource(
                                                              minimalBlogConfiguration
                                                                      .getResourcesRootDir()
                                                                  + "/"
                                                                  + dateString
                                                                  + "/"
                                                                  + postFileName)
                                                          .getFile()
                                                          .toPath()),
                                                  StandardCharsets.UTF_8);
                                        } else if (postFileName.endsWith("md")) {
                                          final String markdown =
                                              new String(
                                                  Files.readAllBytes(
                                                      new DefaultResourceLoader()
                                                          .getResource(
                                                              minimalBlogConfiguration
                                                                      .getResourcesRootDir()
                                                                  + "/"
                                                                  + dateString
                                                                  + "/"
                                                                  + postFileName)
                                                          .getFile()
                                                          .toPath()),
                                                  StandardCharsets.UTF_8);
                                          // A new parser and renderer are built for each file, and
                                          // both get the same extension list, so every node the
                                          // parser creates has a matching renderer.
                                          final List<Extension> extensions =
                                              Arrays.asList(
                                                  TablesExtension.create(),
                                                  StrikethroughExtension.create());
                                          final Parser parser =
                                              Parser.builder()
                                                  .extensions(extensions)
                                                  .build();
                                          // The attribute provider puts the "table" CSS class on
                                          // each rendered table.
                                          final HtmlRenderer renderer =
                                              HtmlRenderer.builder()
                                                  .extensions(extensions)
                                                  .attributeProviderFactory(context -> new MarkdownTablesBootstrapStylingFixer())
                                                  .build();
                                          final Node document = parser.parse(markdown);
                                          postContent = renderer.render(document);
                                        } else {
                                          throw new RuntimeException("Unrecognized post type!");
                                        }
                                      } catch (final Exception e) {
                                        // Read and render errors are wrapped because this lambda
                                        // cannot throw checked exceptions.
                                        throw new RuntimeException(e);
                                      }
                                      // Spring's split cuts at the first dot only, hyphens become
                                      // spaces, and the first letter is then upper-cased:
                                      // "hello-world.v2.html" gives "hello-world" and then "Hello
                                      // world".
                                      String postTitle =
                                          Objects.requireNonNull(StringUtils.split(postFileName, "."))[0]
                                              .replace("-", " ");
                                      postTitle =
                                          postTitle.substring(0, 1).toUpperCase()
                                              + postTitle.substring(1);
                                      posts.add(
                                          Post.builder()
                                              .date(dateString)
                                              .title(postTitle)
                                              .content(postContent)
                                              .build());
                                    });
                          } catch (final Exception e) {
                            throw new RuntimeException(e);
                          }
                        }));
    // Posts are compared by their folder-name strings, reversed, so zero-padded names come out
    // newest first: "2021-03-07" before "2020-12-31".
    return posts.stream()
        .sorted(Comparator.comparing(Post::getDate).reversed())
        .collect(Collectors.toList());
  }

  /**
   * Returns an empty list when the scan finds nothing; otherwise each entry's Spring resource
   * description decides how posts are read.
   */
  @Override
  @SneakyThrows
  public List<Post> getAllPostsFromLatest() {
    final List<Post> posts = new ArrayList<>();
    final Resource[] dateDirs = resourceScanner.getResourcesIn(minimalBlogConfiguration.getResourcesRootDir());
    if (ArrayUtils.isEmpty(dateDirs)) {
      return Collections.emptyList();
    }
    for (final Resource resource : dateDirs) {
      final String desc = resource.getDescription();
      // File-system resources are described as "file [path]". The whole result then comes from
      // getPostsAsFiles, and any posts already collected here are dropped.
      if (desc.startsWith("file [")) {
        return getPostsAsFiles();
      } else if (desc.startsWith("class path resource [" + minimalBlogConfiguration.getResourcesRootDir())) {
        final String blogDateDirectory = desc.substring(desc.indexOf("[") + 1, desc.indexOf("]"));
        // Folders whose name is not a date are skipped.
        final Resource[] blogPostsInDateDirectory =
            DATE_DIRECTORY.matcher(StringUtils.getFilename(blogDateDirectory)).matches()
                ? resourceScanner.getResourcesIn(blogDateDirectory)
                : new Resource[0];
        for (Resource blogPost : blogPostsInDateDirectory) {
          final String blogPostDesc = blogPost.getDescription();
          // The same bracket extraction gives each file's path, and the file is then loaded again
          // by that path.
          final String blogPostFilename = blogPostDesc.substring(blogPostDesc.indexOf("[") + 1, blogPostDesc.indexOf("]"));
          final Resource blogPostResource = resourceScanner.getResource(blogPostFilename);
          final String blogPostContentRaw;
          // try-with-resources closes the stream even when reading fails.
          try (InputStream blogPostStream = blogPostResource.getInputStream()) {
            blogPostContentRaw = IOUtils.toString(blogPostStream, StandardCharsets.UTF_8.name());
          }
          // Paths end in date/file, whatever the number of segments in the root.
          final String[] blogPostPath = blogPostFilename.split("/");
          // For a path ending in "2021-03-07/hello.md", the date is "2021-03-07".
          final String dateString = blogPostPath[blogPostPath.length - 2];
          // The title is built as in getPostsAsFiles: my-first-post.md becomes "My first post".
          final String blogPostTitle =
              StringUtils.capitalize(blogPostPath[blogPostPath.length - 1].split("\\.")[0].replace("-", " "));
          String blogPostContent = null;
          if (blogPostFilename.endsWith(".md")) {
            // Uses the same extensions and table styling as getPostsAsFiles, so both paths produce
            // the same HTML.
            final List<Extension> extensions =
                Arrays.asList(TablesExtension.create(), StrikethroughExtension.create());
            final Parser parser = Parser.builder().extensions(extensions).build();
            final HtmlRenderer renderer =
                HtmlRenderer.builder()
                    .extensions(extensions)
                    .attributeProviderFactory(context -> new MarkdownTablesBootstrapStylingFixer())
                    .build();
            final Node document = parser.parse(blogPostContentRaw);
            blogPostContent = renderer.render(document);
          } else if (blogPostFilename.endsWith(".html")) {
            blogPostContent = blogPostContentRaw;
          }
          // Files that are neither .md nor .html have null content and are skipped.
          if (blogPostContent != null) {
            posts.add(Post.builder().title(blogPostTitle).date(dateString).content(blogPostContent).build());
          }
        }
      } else {
        // Entries of any other kind are reported on standard error and ignored.
        System.err.println("WTF ?");
      }
    }
    // Sorts in place with the same reversed string order as getPostsAsFiles.
    posts.sort(Comparator.comparing(Post::getDate).reversed());
    return posts;
  }

  /**
   * The page number is zero-based, and PageRequest.of rejects a negative page or a size below one.
   * Every call reloads and re-renders all posts.
   */
  @Override
  public Page<Post> getPostsPageFromLatest(final int page, final int pageSize) {
    final PageRequest pageRequest = PageRequest.of(page, pageSize);
    final List<Post> posts = getAllPostsFromLatest();
    final int total = posts.size();
    // The offset is page times pageSize; toIntExact throws ArithmeticException if it does not fit
    // in an int.
    final int start = Math.toIntExact(pageRequest.getOffset());
    // With 25 posts and a page size of 10, page 2 gives start 20 and end min(30, 25) = 25, so it
    // holds 5 posts.
    final int end = Math.min(start + pageRequest.getPageSize(), total);
    List<Post> output = new ArrayList<>();
    // Past the last page (page 3 in that example: start 30, end 25), an empty list is returned,
    // while the total still reports all 25 posts.
    if (start <= end) {
      // subList is a view backed by the full sorted list, not a copy.
      output = posts.subList(start, end);
    }
    return new PageImpl<>(output, pageRequest, total);
  }

  /**
   * Spring injects the configuration whose resources root drives every lookup.
   */
  @Autowired
  public PostsFileBasedRepository(
      final MinimalBlogConfiguration minimalBlogConfiguration) {
    this.minimalBlogConfiguration = minimalBlogConfiguration;
  }
}
