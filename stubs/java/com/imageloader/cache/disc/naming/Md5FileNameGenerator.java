// Stand-in: the served Universal Image Loader's MD5 file names under the name the app uses.
package com.imageloader.cache.disc.naming;

public class Md5FileNameGenerator extends com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator {
}
