/*
 * Holds one drawer grid entry: a title, a byte array and a FragmentNames value, each stored and
 * returned through plain accessors without checks.
 */
package domainobjects;

import constants.FragmentNames;

public class DrawerGridItem
{
    private String mTitle;
    /**
     * Null until set; the setter keeps and the getter returns this same array, not a copy.
     */
    private byte[] mBitmapByte = null;
    private FragmentNames mFragmentName = null;

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String mTitle)
    {
        this.mTitle = mTitle;
    }

    public byte[] getBitmapByte()
    {
        return mBitmapByte;
    }

    public void setBitmapByte(byte[] mBitmapByte)
    {
        this.mBitmapByte = mBitmapByte;
    }

    public FragmentNames getFragmentSwap()
    {
        return mFragmentName;
    }

    public void setFragmentSwap(FragmentNames fragmentName)
    {
        this.mFragmentName = fragmentName;
    }
}
