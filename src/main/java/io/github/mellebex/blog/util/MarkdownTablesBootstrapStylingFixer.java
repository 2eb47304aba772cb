/*
 * Puts the CSS class "table" on every rendered Markdown table and leaves all other elements'
 * attributes unchanged.
 */
package io.github.mellebex.blog.util;

import java.util.Map;

import org.commonmark.ext.gfm.tables.TableBlock;
import org.commonmark.node.Node;
import org.commonmark.renderer.html.AttributeProvider;

public class MarkdownTablesBootstrapStylingFixer implements AttributeProvider {
  @Override
  public void setAttributes(
      final Node node, final String tagName, final Map<String, String> attributes) {
    if (node instanceof TableBlock) {
      // put replaces any class already set on the table.
      attributes.put("class", "table");
    }
  }
}
