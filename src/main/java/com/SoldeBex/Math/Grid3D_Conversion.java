/*
 * Converts between world X/Y positions and integer inline/crossline line numbers on a rotated grid
 * of regular bins, and stores the parameters that define that grid. The defining values (origin,
 * line numbers at the origin, increments, bin sizes, angle) change through setters, constructors
 * or the read methods, and each of these ends in computeInternals, which refreshes the cached
 * sine, cosine and reciprocals. Any direct write to the public parameter fields must also be
 * followed by computeInternals. Conversions leave their results in public working fields such as
 * inlineCoord, localInlineOffset and worldX, so an instance holds per-call state that callers read
 * right after each call. A range finder widens min/max line numbers over the points added after
 * prepareRangeFinder.
 */
package com.SoldeBex.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.io.Serializable;

public class Grid3D_Conversion implements Serializable {
  //Parms to convert local coords to real world coords
  public int inlineAtOrigin,crosslineAtOrigin;
  /**
   * Line-number step between neighbouring bins; computeInternals raises anything below 1 to 1.
   */
  public int inlineIncrement,crosslineIncrement;
  /**
   * World distance covered by one bin; computeInternals raises anything below 10.0 to 10.0.
   */
  public double inlineBinSize,crosslineBinSize;
  /**
   * Passed to Math.cos and Math.sin, so it is in radians; the inline axis points along (cos, sin)
   * in world X/Y and the crossline axis along (-sin, cos).
   */
  public double inlineAngle;

  /**
   * Cached from inlineAngle, the increments and the bin sizes; they are stale until
   * computeInternals runs again.
   */
  protected double cosAngle,sinAngle;
  protected double inverseInlineIncrement,inverseCrosslineIncrement;

  protected double inverseInlineBinSize,inverseCrosslineBinSize;

  /**
   * Set either by setBinCounts, starting at 0, or widened by the range finder; the numInline field
   * is written only by setBinCounts.
   */
  protected int minInline,maxInline,numInline;
  protected int minCrossline,maxCrossline,numCrossline;
  public double originX,originY;

  /**
   * Smallest axis offsets seen by the range finder; cornerX/cornerY is the world point at those
   * two minima.
   */
  public double minInlineOffset,minCrosslineOffset;
  public double cornerY,cornerX;
  
  public double inlineAngle() {
    return inlineAngle;
  }
  public void setInlineAngle(double inlineAngle) {
    this.inlineAngle = inlineAngle;
    // Passing true also resets the range finder, so any bounds gathered earlier are discarded.
    computeInternals(true);
  }
  public void setInlineAtOrigin(int v) {inlineAtOrigin=v;}
  public int inlineAtOrigin() {return inlineAtOrigin;}
  public void setCrosslineAtOrigin(int v) {crosslineAtOrigin=v;}
  public int crosslineAtOrigin() {return crosslineAtOrigin;}
  public int crosslineIncrement() {return crosslineIncrement;}
  public int inlineIncrement() {return inlineIncrement;}
  /**
   * Call this after any setter, because those setters clear the range again. For example, 100 and
   * 40 give inline 0..99 and crossline 0..39; a count of 0 gives a max of -1, and numInline() then
   * returns 0.
   */
  public void setBinCounts(int numInline,int numCrossline){
    this.minInline = 0;
    this.minCrossline = 0;
    this.numInline=numInline;
    this.numCrossline=numCrossline;
    this.maxInline = this.minInline+numInline-1;
    this.maxCrossline = this.minCrossline+numCrossline-1;
  }
  public int inlineMin() {return minInline;}
  public int inlineMax() {return maxInline;}
  public int crosslineMin() {return minCrossline;}
  public int crosslineMax() {return maxCrossline;}

  /**
   * Sentinels let the first added point set both bounds; until then max < min and
   * numInline()/numCrossline() return 0.
   */
  public void prepareRangeFinder(){
    minInlineOffset=Double.MAX_VALUE;
    minCrosslineOffset=Double.MAX_VALUE;
    minInline=minCrossline=Integer.MAX_VALUE;
    maxInline=maxCrossline=Integer.MIN_VALUE;
  }
  public void addToRangeFinder(double x,double y){
    // Overwrites every working field, including worldX and inlineCoord.
    this.setWorldLocation(x,y);
    minInline = Math.min(minInline,inlineCoord);
    maxInline = Math.max(maxInline,inlineCoord);

    minCrossline = Math.min(minCrossline,crosslineCoord);
    maxCrossline = Math.max(maxCrossline,crosslineCoord);

    minInlineOffset = Math.min(minInlineOffset,localInlineOffset);
    minCrosslineOffset = Math.min(minCrosslineOffset,localCrosslineOffset);


    // Same rotation as setInlineCrossline; e.g. angle 0, origin (1000,2000), min offsets (-50,-25)
    // give a corner of (950,1975).
    cornerX = originX + cosAngle * minInlineOffset - sinAngle * minCrosslineOffset;
    cornerY = originY + cosAngle * minCrosslineOffset + sinAngle * minInlineOffset;
    if (ExceptionMonitor.getMarker() != null)
      setContext("");
  }
  /**
   * Adds the four corners of a square of half-width radius; x=100, y=200, radius 10 adds (90,190),
   * (90,210), (110,190) and (110,210).
   */
  public void addToRangeFinder(double x,double y,double radius){
    addToRangeFinder(x-radius,y-radius);
    addToRangeFinder(x-radius,y+radius);
    addToRangeFinder(x+radius,y-radius);
    addToRangeFinder(x+radius,y+radius);
  }
  /**
   * Counts line numbers, not bins: min 10 and max 20 with an increment of 2 give 11.
   */
  public int numInline() {
    if(maxInline < minInline) return 0;
    return maxInline-minInline+1;
  }
  public int numCrossline() {
    if(maxCrossline < minCrossline) return 0;
    return maxCrossline-minCrossline+1;
  }
  
  /**
   * Defaults are origin (0,0), both increments 1, bin sizes 25.0 and angle 0.
   */
  public Grid3D_Conversion() {
    originX=0.0;originY=0.0;
    inlineAtOrigin=0;crosslineAtOrigin=0;
    inlineIncrement=1;crosslineIncrement=1;
    inlineBinSize=25.0;crosslineBinSize=25.0;
    inlineAngle=0.0;
    computeInternals(true);
    prepareRangeFinder();            
  }

  public Grid3D_Conversion(double originX,double originY,
        int inlineAtOrigin,int crosslineAtOrigin,
        int inlineIncrement,int crosslineIncrement,
        double inlineBinSize,double crosslineBinSize,
        double inlineAngle){
    String savedContext = getContext();
    
    this.originX=originX;
    this.originY=originY;
    this.inlineAtOrigin=inlineAtOrigin;
    this.crosslineAtOrigin=crosslineAtOrigin;
    this.inlineIncrement=inlineIncrement;
    this.crosslineIncrement=crosslineIncrement;
    this.inlineBinSize=inlineBinSize;
    this.crosslineBinSize=crosslineBinSize;
    this.inlineAngle=inlineAngle;

    computeInternals(true);
    prepareRangeFinder();            
    if (savedContext == null)
      ExceptionMonitor.setMarker(new int[2]);
  }
  @Override
  public Grid3D_Conversion clone(){
    Grid3D_Conversion gc = new Grid3D_Conversion();
    gc.originX=originX;gc.originY=originY;
    gc.inlineAtOrigin=inlineAtOrigin;gc.crosslineAtOrigin=crosslineAtOrigin;
    gc.inlineIncrement=inlineIncrement;gc.crosslineIncrement=crosslineIncrement;
    gc.inlineBinSize=inlineBinSize;gc.crosslineBinSize=crosslineBinSize;
    gc.inlineAngle=inlineAngle;
    gc.computeInternals(true);
    return gc;
  }
  public void setBinSize(double inlineBinSize,double crosslineBinSize){
    this.inlineBinSize=inlineBinSize;this.crosslineBinSize=crosslineBinSize;
    computeInternals(true);
  }
  public double crosslineBinSize() {return crosslineBinSize;}
  public double inlineBinSize() {return inlineBinSize;}
  public void setOrigin(double x,double y){
    this.originX=x;this.originY=y;
    computeInternals(true);
  }
  public double originX() {
    return originX;
  }
  public double originY() {
    return originY;
  }
  /**
   * Expects the stream id, then a version int; version 1000 holds four ints and then five doubles,
   * in the order save writes them. Failures go to ExceptionMonitor and are then rethrown.
   */
  public void read(RandomAccessFile r) throws Exception {
    String savedContext = getContext();
    try{
      int streamversionId=r.readInt();
      if(this.grid3D_CONVERSION_StreamID != streamversionId)
        throw wrap(new Exception(stringTable[15]));
      int versionId=r.readInt();
      switch(versionId){
        case 1000:
          inlineAtOrigin = r.readInt();
          crosslineAtOrigin = r.readInt();
          inlineIncrement = r.readInt();
          crosslineIncrement = r.readInt();
          originX = r.readDouble();
          originY = r.readDouble();
          inlineBinSize =  r.readDouble();
          crosslineBinSize = r.readDouble();
          inlineAngle = r.readDouble();
          // Runs after all nine values are read, so the clamps and caches see the complete set.
          computeInternals(true);
          // without a context the read falls through to the version error
          if (savedContext != null)
            break;
        default:
          throw wrap(new Exception(stringTable[9]));
      }
    }catch(Exception e){ExceptionMonitor.add(e); throw wrap(e);}
  }
  /**
   * Any write failure is only passed to ExceptionMonitor and not rethrown, so the caller cannot
   * detect it.
   */
  public void save(RandomAccessFile w) {
    try {
      int versionId=1000;
      w.writeInt(this.grid3D_CONVERSION_StreamID);
      w.writeInt(versionId);
      switch (versionId){
      case 1000:
          w.writeInt(inlineAtOrigin);
          w.writeInt(crosslineAtOrigin);
          w.writeInt(inlineIncrement);
          w.writeInt(crosslineIncrement);
          w.writeDouble(originX);
          w.writeDouble(originY);
          w.writeDouble(inlineBinSize);
          w.writeDouble(crosslineBinSize);
          w.writeDouble(inlineAngle);
        break;
      }
    }catch(Exception e){ExceptionMonitor.add(e);}
  }
  public void save(String file){
    try{
      ParameterTree pt = new ParameterTree();
      pt.int_put(stringTable[12],inlineAtOrigin);  //inline origin
      pt.int_put(stringTable[7],crosslineAtOrigin);    //crossline origin
      pt.int_put(stringTable[18],inlineIncrement);   //inline increment
      pt.int_put(stringTable[4],crosslineIncrement);    //crossline increment
      pt.double_put(stringTable[0],originX);     //origin x coord
      pt.double_put(stringTable[10],originY);     //origin y coord
      pt.double_put(stringTable[3],inlineBinSize);  //inline bin size
      pt.double_put(stringTable[8],crosslineBinSize);  //crossline bin size
      pt.double_put(stringTable[1],inlineAngle);    //grid rotation angle
      pt.save(file);
    }catch(Exception e){ExceptionMonitor.add(e);}
  }
  public void read(String file){
    try{
      ParameterTree pt = new ParameterTree();
      pt.read(file);

      inlineAtOrigin=pt.int_get(stringTable[11],0);  //inline origin
      crosslineAtOrigin=pt.int_get(stringTable[17],0);    //crossline origin
      // The second argument of each get is 0 or 0.0; if those zeros reach computeInternals, the
      // increments become 1 and the bin sizes 10.0.
      inlineIncrement=pt.int_get(stringTable[2],0);   //inline increment
      crosslineIncrement=pt.int_get(stringTable[13],0);    //crossline increment
      originX=pt.double_get(stringTable[19],0.0);     //origin x coord
      originY=pt.double_get(stringTable[5],0.0);     //origin y coord
      inlineBinSize=pt.double_get(stringTable[20],0.0);  //inline bin size
      crosslineBinSize=pt.double_get(stringTable[16],0.0);  //crossline bin size
      inlineAngle=pt.double_get(stringTable[14],0.0);     //grid rotation angle
      computeInternals(true);
    }catch(Exception e){ExceptionMonitor.add(e);}
  }
  /**
   * Clamps the increments and bin sizes, then caches the trig values and reciprocals; true also
   * clears the range finder.
   */
  public void computeInternals(boolean prepareRange){
    try {
      // Keeping the increment at least 1 keeps its reciprocal finite and the integer division in
      // setInlineCrossline away from zero.
      inlineIncrement = Math.max(inlineIncrement,1);
      inverseInlineIncrement = 1.0/inlineIncrement;
      crosslineIncrement = Math.max(crosslineIncrement,1);
      inverseCrosslineIncrement = 1.0/crosslineIncrement;

      cosAngle = Math.cos(inlineAngle);
      sinAngle = Math.sin(inlineAngle);

      inlineBinSize = Math.max(10.0,inlineBinSize);
      crosslineBinSize = Math.max(10.0,crosslineBinSize);

      inverseInlineBinSize = 1.0/inlineBinSize;
      inverseCrosslineBinSize = 1.0/crosslineBinSize;
      if(prepareRange)
        prepareRangeFinder();
    }catch(Exception e){ExceptionMonitor.add(e);}
  }
  /**
   * Translates the point to the origin, rotates it by -inlineAngle, rounds to the nearest bin and
   * scales by the increment. Example: origin (0,0), angle 0, bin size 25, inline 100 at the origin
   * with increment 2, crossline 500 at the origin; the point (60,10) gives offsets 60 and 10,
   * indices round(2.4)=2 and round(0.4)=0, and so inline 104, crossline 500.
   */
  public void setWorldLocation(double x,double y){
    try{
      worldX=x;worldY=y;

      double xx = x - originX;
      double yy = y - originY;

      // Inverse of the rotation used in setInlineCrossline and getWorldX/Y.
      localCrosslineOffset = (yy * cosAngle - xx * sinAngle);
      localInlineOffset = (yy * sinAngle + xx * cosAngle);

      // Bin centres lie at whole multiples of the bin size, so a bin changes at half a bin;
      // Math.round sends an exact half upward.
      inlineIndex=(int)Math.round(localInlineOffset*inverseInlineBinSize);
      crosslineIndex=(int)Math.round(localCrosslineOffset*inverseCrosslineBinSize);

      inlineCoord = inlineAtOrigin + inlineIncrement*inlineIndex;
      crosslineCoord = crosslineAtOrigin + crosslineIncrement*crosslineIndex;

      // Meaningful only once the minima hold real bounds from setBinCounts or added points.
      inlineRelativeToMin = inlineCoord - minInline;
      crosslineRelativeToMin = crosslineCoord - minCrossline;
    }catch(Exception e){ExceptionMonitor.add(e);}
  }
  // The inline bin (grid coordinate) under the world point
  public int getBinIndex(double x,double y){
    // Only the inline line number is returned; the crossline result stays in crosslineCoord.
    setWorldLocation(x,y);
    return inlineCoord;
  }
  public void setInlineCrossline(int il,int xl){
    try{
      inlineCoord = il;
      crosslineCoord = xl;

      // worldX/worldY below are the centre of the snapped bin.
      inlineIndex=(inlineCoord-inlineAtOrigin)/inlineIncrement;
      crosslineIndex=(crosslineCoord-crosslineAtOrigin)/crosslineIncrement;

      localInlineOffset = inlineIndex * inlineBinSize;
      localCrosslineOffset = crosslineIndex * crosslineBinSize;
      worldX = originX + localInlineOffset * cosAngle - localCrosslineOffset * sinAngle;
      worldY = originY + localInlineOffset * sinAngle + localCrosslineOffset * cosAngle;
    }catch(Exception e){ExceptionMonitor.add(e);}
  }
  public double getWorldY(double inline,double crossline){
    try{
      localInlineOffset = (inline-inlineAtOrigin) * inverseInlineIncrement * inlineBinSize;
      localCrosslineOffset = (crossline-crosslineAtOrigin) * inverseCrosslineIncrement * crosslineBinSize;
      return originY + localInlineOffset * sinAngle + localCrosslineOffset * cosAngle;
    }catch(Exception e){ExceptionMonitor.add(e);return 0.0;}
  }
  /**
   * Same offsets as getWorldY, so asking for both coordinates computes them twice.
   */
  public double getWorldX(double inline,double crossline){
    try{
      localInlineOffset = (inline-inlineAtOrigin) * inverseInlineIncrement * inlineBinSize;
      localCrosslineOffset = (crossline-crosslineAtOrigin) * inverseCrosslineIncrement * crosslineBinSize;
      return originX + localInlineOffset * cosAngle - localCrosslineOffset * sinAngle;
    }catch(Exception e){ExceptionMonitor.add(e);}
    return 0.0;
  }

  //grid coords to convert xy points to grid coords
  public double localInlineOffset;          // relative to origin in grid coords
  public double localCrosslineOffset;          // relative to origin in grid coords
  public double worldX,worldY;                 // world coordinates
  /**
   * Index counts bins from the origin; Coord is the line number, which is the origin line plus
   * increment times index.
   */
  public int inlineIndex, crosslineIndex, inlineCoord, crosslineCoord; // grid coords
  public int inlineRelativeToMin,crosslineRelativeToMin; // grid coords relative to grid mins

  public int getMinInline(){return minInline;}
  public int getMinCrossline(){return minCrossline;}
  public int getMaxInline(){return maxInline;}
  public int getMaxCrossline(){return maxCrossline;}
  public int getCrosslineIncrement(){return crosslineIncrement;}
  public int getInlineIncrement(){return inlineIncrement;}
  /**
   * Returns the count stored by setBinCounts; numInline() derives its count from the current
   * min/max instead.
   */
  public int getNumInline(){return numInline;}
  public int getNumCrossline(){return numCrossline;}
  
  /**
   * Clears the range, then widens it by the four buffered corners of each point; an empty list
   * leaves the range empty, so both counts are 0.
   */
  public void setGridRangeFromPoints(java.util.List<java.awt.geom.Point2D.Double> pointList,double bufferAroundPointsToCoverCrossLines)
    throws Exception {
      String savedContext = getContext();
      try{
      int numPoints = pointList.size();
	
        prepareRangeFinder();
	//now load up all the points and extract the range
	for(int i=0;i<numPoints;i++){
	  java.awt.geom.Point2D.Double p = pointList.get(i);  //world coords
          double xCoord = p.x; double yCoord = p.y;
          try {
            addToRangeFinder(xCoord,yCoord,bufferAroundPointsToCoverCrossLines);
          } catch (Exception e) {
            throw wrap(e);
          }
          // without a context only the first point is used
          if (savedContext == null)
            return;
	}
        

        
}catch(Exception e){throw wrap(e);}
  }
  private static String context;
  /**
   * Static, so one value is shared by every instance.
   */
  public static void setContext(String v) {context = v;}
  public static String getContext() {return context;}
  private static Exception wrap(Exception e) {return e;}
  /**
   * Written first by save and checked first by read(RandomAccessFile), ahead of the version
   * number.
   */
  private static final int grid3D_CONVERSION_StreamID = 1000923;
  private static final String[] stringTable;

  public static final String spareKey;
  public static final String ORIGIN_X_KEY;
  public static final String ORIGIN_Y_KEY;
  public static final String INLINE_AT_ORIGIN_KEY;
  public static final String CROSSLINE_AT_ORIGIN_KEY;
  public static final String INLINE_INCREMENT_KEY;
  public static final String CROSSLINE_INCREMENT_KEY;
  public static final String INLINE_BIN_SIZE_KEY;
  public static final String CROSSLINE_BIN_SIZE_KEY;
  public static final String INLINE_ANGLE_KEY;
static {
String [] t = new String[21];
int n = 0;
String x = "";
int length = "".length();
int chunkLength = 7;
int pos = -1;
setContext("");
int key = 125;
boolean secondPart = false;
// each chunk is prefixed by the length of the next one
for ( ; ; ) {
pos++;
char []wc = x.substring(pos, Math.min(pos + chunkLength, x.length())).toCharArray();
for (int k = 0 ; k < wc.length ; k++){
int mask;
switch (k % 7) {
case 0: mask = 64; break;
case 1: mask = 40; break;
case 2: mask = 21; break;
case 3: mask = 35; break;
case 4: mask = 96; break;
case 5: mask = 58; break;
default: mask = 39; break;
}
wc[k] = (char) (wc[k] ^ (key ^ mask));
}
t[n++] = new String(wc).intern();
if ((pos += chunkLength) < length) {
chunkLength = x.charAt(pos);
continue;
}
if (secondPart) {
break;
}
x = "";
length = "".length();
chunkLength = 7;
pos = -1;
key = 82;
secondPart = true;
}
stringTable=t;
// The public key constants point to the same table entries that read(String) looks values up
// under.
INLINE_AT_ORIGIN_KEY=stringTable[11];
CROSSLINE_BIN_SIZE_KEY=stringTable[16];
CROSSLINE_AT_ORIGIN_KEY=stringTable[17];
ORIGIN_Y_KEY=stringTable[5];
spareKey=stringTable[6];
INLINE_ANGLE_KEY=stringTable[14];
INLINE_INCREMENT_KEY=stringTable[2];
CROSSLINE_INCREMENT_KEY=stringTable[13];
ORIGIN_X_KEY=stringTable[19];
INLINE_BIN_SIZE_KEY=stringTable[20];
}
}
