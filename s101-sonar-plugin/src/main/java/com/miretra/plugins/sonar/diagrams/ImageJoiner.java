package com.miretra.plugins.sonar.diagrams;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Stacks images vertically into one PNG, each left-aligned with a gap below it.
 */
public class ImageJoiner
{
	private List<BufferedImage> imagelist = new ArrayList<BufferedImage>();
	private BufferedImage finalImage;

	/**
	 * Pixels added below each image, including the last one.
	 */
	private static final int GAP = 2; // bottom margin
	private static final int X = 1; // left margin
	/**
	 * Extra width added to the widest image, e.g. widths 100 and 120 give a canvas 124 wide.
	 */
	private static final int HMARGIN = 4;

	/**
	 * Joins all images in the input directory with specified extension
	 * 
	 * @param imageDir
	 *            Input directory
	 * @param imgExt
	 *            Extension
	 */
	public ImageJoiner(File imageDir, String imgExt)
	{
		// listFiles returns null when imageDir is not a readable directory, which makes the loop
		// throw.
		File[] files = imageDir.listFiles(new ImageFileFilter(imgExt));

		for (File file : files)
		{
			try
			{
				// Files that fail to read are skipped, and so are those in a format that no reader
				// supports, for which ImageIO.read returns null.
				BufferedImage image = ImageIO.read(file);
				if (image != null) imagelist.add(image);
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Joins all images read from the given streams
	 * 
	 * @param files
	 *            List of Streams by which images can be read
	 */
	public ImageJoiner(List<InputStream> files)
	{
		for (InputStream file : files)
		{
			try
			{
				BufferedImage image = ImageIO.read(file);
				if (image != null) imagelist.add(image);
			}
			catch (IOException e)
			{
			}
		}
	}

	private int calculateWidth()
	{
		// Requires a non-empty list; both join methods check this before calling.
		int width = imagelist.get(0).getWidth();
		for (BufferedImage img : imagelist)
		{
			if (width < img.getWidth())
			{
				width = img.getWidth();
			}
		}
		return width + HMARGIN;
	}

	/**
	 * Sums each height plus GAP, e.g. heights 50 and 30 give 84.
	 */
	private int calculateHeight()
	{
		int height = 0;
		for (BufferedImage img : imagelist)
		{
			height = height + img.getHeight() + GAP;
		}

		return height;
	}

	/**
	 * Joins all loaded images vertically into one PNG image.
	 * 
	 * @param output
	 *            The file the joined image is written to
	 * @return True if successful, else false.
	 */
	public boolean join(File output)
	{
		// An empty list yields false and no output file is written.
		if (imagelist.isEmpty()) return false;

		finalImage = new BufferedImage(calculateWidth(), calculateHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = finalImage.getGraphics();

		// Drawing starts at y = 1, so with one pixel at the top the last image's bottom gap
		// shrinks to one pixel.
		int y = X;
		for (BufferedImage img : imagelist)
		{
			graphics.drawImage(img, X, y, img.getWidth(), img.getHeight(), null);
			y = y + img.getHeight() + GAP;
		}

		graphics.dispose();

		try
		{
			return ImageIO.write(finalImage, "PNG", output);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			return false;
		}

	}

	public ByteArrayOutputStream join()
	{
		// Returns null both when there are no images and when encoding fails.
		if (imagelist.isEmpty()) return null;

		finalImage = new BufferedImage(calculateWidth(), calculateHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = finalImage.getGraphics();

		int y = X;
		for (BufferedImage img : imagelist)
		{
			graphics.drawImage(img, X, y, img.getWidth(), img.getHeight(), null);
			y = y + img.getHeight() + GAP;
		}
		graphics.dispose();

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		ImageOutputStream outputStream = new MemoryCacheImageOutputStream(stream);
		try
		{
			ImageIO.write(finalImage, "PNG", outputStream);
			return stream;
		}

		catch (IOException e)
		{

		}

		return null;
	}

	class ImageFileFilter implements FileFilter
	{
		private String imgExt;

		public ImageFileFilter(String imgExt)
		{
			this.imgExt = imgExt;
		}

		@Override
		public boolean accept(File pathname)
		{
			if (pathname.isFile())
			{
				String name = pathname.getName();
				// The match is case-sensitive and needs a dot before the extension, so "png"
				// matches "a.png" but not "a.PNG".
				if (name.endsWith("." + imgExt)) return true;
			}
			return false;
		}

	}
}
