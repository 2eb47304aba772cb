package io.github.mellebex.blog.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.StringUtils;

/**
 * Lists class path folders. On disk the children stay file resources; inside an archive each one
 * becomes the class path resource of its path.
 */
public class ResourceScanner {
  private final PathMatchingResourcePatternResolver resolver =
      new PathMatchingResourcePatternResolver();

  /**
   * The direct children, folders and files, of a class path folder; none when it does not exist.
   * In an archive folder entries end in '/' and match only a pattern that ends in '/' too.
   */
  public Resource[] getResourcesIn(final String directory) throws IOException {
    final String root = StringUtils.trimTrailingCharacter(directory, '/');
    final List<Resource> children = new ArrayList<>();
    for (final String pattern : new String[] {"/*", "/*/"}) {
      for (final Resource resource : resolver.getResources("classpath*:" + root + pattern)) {
        children.add(
            resource.isFile()
                ? resource
                : getResource(root + "/" + StringUtils.getFilename(
                    StringUtils.trimTrailingCharacter(resource.getURL().getPath(), '/'))));
      }
    }
    return children.toArray(new Resource[0]);
  }

  public Resource getResource(final String path) {
    return new ClassPathResource(path);
  }
}
