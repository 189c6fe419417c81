// Stand-in: task order under the name the app uses, mapped by name onto Universal Image Loader's.
package com.imageloader.core.assist;

public enum QueueProcessingType { FIFO, LIFO }
