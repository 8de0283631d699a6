/*
 * Stacks the images with a given extension from one directory into a single PNG, top to bottom and
 * left-aligned. The constructor decodes the matching files into imagelist. join then sizes a
 * transparent canvas from calculateWidth and calculateHeight, draws each image below the previous
 * one and writes the result.
 */
package com.miretra.plugins.sonar.diagrams;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class ImageJoiner
{

    private List<BufferedImage> imagelist = new ArrayList<BufferedImage>();
    private BufferedImage finalImage;
    private static final int GAP = 2;
    private static final int X = 1;
    /**
     * A total horizontal margin of 4 pixels: X on each side plus 2.
     */
    private static final int HMARGIN = X + X + 2;

    public ImageJoiner(File imageDir, final String imgExt)
    {
        File[] files = imageDir.listFiles(new ImageFileFilter(imgExt));
        // listFiles returns null when imageDir is not a readable directory, which leaves imagelist
        // empty so that join returns false.
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            try
            {
                // Files that fail to read, or that no reader supports (ImageIO.read returns null),
                // are skipped, so the joined image can have fewer parts than matching files.
                BufferedImage image = ImageIO.read(file);
                if (image != null) imagelist.add(image);
            }
            catch (IOException ex)
            {
            }
        }
    }

    private int calculateWidth()
    {
        // Needs a non-empty list, which join checks first. For example, widths 100 and 80 give 100
        // + 4 = 104.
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

    private int calculateHeight()
    {
        int height = 0;
        for (BufferedImage img : imagelist)
        {
            // For example, heights 20 and 30 give 22 + 32 = 54.
            height += (img.getHeight() + GAP);
        }
        return height;
    }

    public boolean join(File output)
    {
        if (imagelist.isEmpty())
        {
            return false;
        }
        finalImage
                = new BufferedImage(calculateWidth(), calculateHeight(),
                        BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = finalImage.getGraphics();
        // Drawing starts at y = 1, so those images land at y 1 and 23, and the second ends at row
        // 53, inside height 54.
        int y = X;
        for (BufferedImage img : imagelist)
        {
            graphics.drawImage(img, X, y, img.getWidth(), img.getHeight(), null);
            y += (img.getHeight() + GAP);
        }
        graphics.dispose();
        try
        {
            // Returns false when no PNG writer is available.
            return ImageIO.write(finalImage, "PNG", output);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return false;
        }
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
                // Case-sensitive suffix match; for example, png accepts a.png but not a.PNG.
                if (name.endsWith("." + imgExt))
                {
                    return true;
                }
            }
            return false;
        }
    }
}
