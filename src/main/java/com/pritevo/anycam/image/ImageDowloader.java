package com.pritevo.anycam.image;

/**
 * 图片下载器（列表适配器中保留的字段类型，图片由 BitmapUtils 加载）
 */
public class ImageDowloader {
}
