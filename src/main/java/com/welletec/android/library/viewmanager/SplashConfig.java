package com.welletec.android.library.viewmanager;

/**
 * Names the cover image asset: name + suffix + "." + extension, shown at most at the given size.
 * No high-res variant is shipped, so hiResSuffix is null.
 */
public final class SplashConfig
{
	/** The asset name without suffix and extension */
	final String		name;
	/** The asset's extension */
	final String		extension;
	/** The suffix of the normal image */
	final String		suffix		= "";
	/** The suffix of the image at double size, or null if there is none */
	final String		hiResSuffix	= null;
	/** The presentation size of the normal image */
	final ImageSize		size		= new ImageSize(320, 480);

	public SplashConfig(String name, String extension)
	{
		this.name = name;
		this.extension = extension;
	}
}
