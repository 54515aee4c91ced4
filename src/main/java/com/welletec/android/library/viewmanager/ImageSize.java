package com.welletec.android.library.viewmanager;

/**
 * An image's width and height in pixels. An even rotation marks a portrait image, which needs no
 * turn on a portrait screen; an odd one marks a landscape image.
 */
final class ImageSize
{
	int	width;
	int	height;
	int	rotation;

	ImageSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		this.rotation = width > height ? 1 : 0;
	}

	ImageSize(ImageSize other)
	{
		this.width = other.width;
		this.height = other.height;
		this.rotation = other.rotation;
	}
}
