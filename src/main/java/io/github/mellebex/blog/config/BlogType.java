/*
 * Names the kinds of blog storage; file-based is the only one.
 */
package io.github.mellebex.blog.config;

public enum BlogType {
    FILE_BASED
}
