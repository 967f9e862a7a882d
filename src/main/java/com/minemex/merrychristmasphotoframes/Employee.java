/*
 * Holds one promotional entry: an icon bitmap, a background bitmap, and name, desc, LINK, install
 * and size strings.
 */
package com.minemex.merrychristmasphotoframes;

public class Employee {
  private android.graphics.Bitmap bmp;
  private String name;
  private String desc;
  private String LINK;
  private String install;
  private String size;
  private android.graphics.Bitmap bg1;
    
  public String getSize() {
	return size;
}

public void setSize(String size) {
	this.size = size;
}

/**
 * Bitmaps come first, then name, desc, LINK, install and size. DBhelper and TimeService both pass
 * arguments in this order, so reordering the parameters silently swaps fields.
 */
public Employee(android.graphics.Bitmap bmp, android.graphics.Bitmap bg1, String name, String desc,String LINK, String install, String size) {
    this.bg1 = bg1;
    this.bmp = bmp;
    this.name = name;
    this.desc = desc;
    this.size = size;
    this.LINK = LINK;
    setInstall(install);
  }
  
  public android.graphics.Bitmap getBg1() {
	return bg1;
}

public void setBg1(android.graphics.Bitmap bg1) {
	this.bg1 = bg1;
}

public android.graphics.Bitmap getBitmap() {
    return bmp;
  }
  
  public String getName()
  {
	  return name;
  }
  
  public String getDesc()
  {
	  return desc;
  }

public String getLINK() {
	return LINK;
}

public void setLINK(String lINK) {
	LINK = lINK;
}

public String getInstall() {
	return install;
}

public void setInstall(String install) {
	this.install = install;
}
  }
