/*
 * Immutable holder for one name string, fixed at construction.
 */
package com.bratedex.libs.pe.impl.impl.netty;

public class BuildData {

  private final String name;

  public BuildData(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
