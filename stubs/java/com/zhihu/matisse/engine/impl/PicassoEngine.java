// Stand-in for Matisse (zhihu, not served by the registries): the Picasso image loader. The system
// picker this stand-in hands on to draws its own thumbnails, so it is only a marker.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class PicassoEngine implements ImageEngine {
}
