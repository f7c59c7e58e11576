// Stand-in for Matisse (zhihu, not served by the registries): the image loader a selection names.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
