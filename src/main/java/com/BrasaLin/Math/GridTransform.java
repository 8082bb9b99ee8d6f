package com.BrasaLin.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

public class GridTransform implements CoordinateMap {
    protected double originX = 0;
    protected double originY = 0;
    protected double rotation = 0;
    protected double sinRotation = Math.sin(0);
    protected double cosRotation = Math.cos(0);
    protected double spacing = 100;
    protected double offsetX = 0;
    protected double offsetY = 0;

    public double getOffsetX() { return offsetX; }
    public double getOffsetY() { return offsetY; }

    public double toLocalX(double p_x, double p_y) { try {
        return ((p_x - originX) * cosRotation) + ((p_y - originY) * sinRotation);
    } catch (Exception e) { ExceptionMonitor.add(e); return 0; } }

    public double distanceToGrid(double p_x, double p_y) { try {
        double localX = ((p_x - originX) * cosRotation) + ((p_y - originY) * sinRotation);
        double gridX = originX + localX * cosRotation;
        double gridY = originY + localX * sinRotation;
        double deltaX = p_x - gridX;
        double deltaY = p_y - gridY;
        return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    } catch (Exception e) { ExceptionMonitor.add(e); return 0; } }

    public CoordinateMap clone() {
        GridTransform result = new GridTransform();
        result.setSpacing(spacing);
        result.setRotation(rotation);
        result.setOrigin(originX, originY);
        return result;
    }

    public void setSpacing(double p_newSpacing) {
        spacing = p_newSpacing; recalculate(true);
    }

    public double getRotation() { return rotation; }
    public void setRotation(double p_newRotation) { rotation = p_newRotation; recalculate(true); }

    public double getOriginX() { return originX; }
    public double getOriginY() { return originY; }
    public void setOrigin(double p_originX, double p_originY) { originX = p_originX; originY = p_originY; recalculate(true); }

    public void save(String p_source) {
        try {
            ParameterTree tree = new ParameterTree();
            tree.double_put(KEY_ORIGIN_X, originX);
            tree.double_put(KEY_ORIGIN_Y, originY);
            tree.double_put(KEY_SPACING, spacing);
            tree.double_put(KEY_ROTATION, rotation);
            tree.save(p_source);
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void load(String p_source) {
        try {
            ParameterTree tree = new ParameterTree();
            tree.read(p_source);
            originX = tree.double_get(KEYS[1], 0);
            originY = tree.double_get(KEYS[0], 0);
            spacing = tree.double_get(KEYS[2], 1000);
            rotation = tree.double_get(KEYS[6], 0);
            recalculate(true);
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected int minCell = Integer.MAX_VALUE, maxCell = Integer.MIN_VALUE;

    public void resetBounds() {
        minCell = Integer.MAX_VALUE;
        maxCell = Integer.MIN_VALUE;
    }

    public void includeSquare(double p_x, double p_y, double p_halfSize) {
        includePoint(p_x - p_halfSize, p_y - p_halfSize);
        includePoint(p_x - p_halfSize, p_y + p_halfSize);
        includePoint(p_x + p_halfSize, p_y - p_halfSize);
        includePoint(p_x + p_halfSize, p_y + p_halfSize);
    }

    public void includePoint(double p_x, double p_y) {
        int result = localToCell(p_x, p_y);
        minCell = Math.min(minCell, result);
        maxCell = Math.max(maxCell, result);
    }

    public void recalculate(boolean p_resetBounds) { try {
        cosRotation = Math.cos(rotation);
        sinRotation = Math.sin(rotation);
        spacing = Math.max(10, spacing);
        if (p_resetBounds) resetBounds();
    } catch (Exception e) { ExceptionMonitor.add(e); } }

    public double cellToX(int p_cell) { try {
        return originX + cosRotation * (p_cell * spacing);
    } catch (Exception e) { ExceptionMonitor.add(e); return 0; } }

    public double cellToY(int p_cell) { try {
        return originY + sinRotation * (p_cell * spacing);
    } catch (Exception e) { ExceptionMonitor.add(e); return 0; } }

    public int localToCell(double p_x, double p_y) { try {
        double localX = toLocalX(p_x, p_y);
        return (int)Math.round(localX / spacing);
    } catch (Exception e) { ExceptionMonitor.add(e); return 0; } }

    public double getSpacing() {
        return spacing;
    }

	public static final String KEY_ORIGIN_X, KEY_ORIGIN_Y, KEY_SPACING, KEY_ROTATION, KEY_EXTRA;
	
	private static final String[] KEYS;
	// Decodes the key table: length-prefixed chunks, each XOR-ed with a rolling mask.
	static {
		String[] decoded = new String[9];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;
		
		label_do:
		while (true) {
			int key = 90;
			position++;
			String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 83;
						break;
					case 1:
						mask = 45;
						break;
					case 2:
						mask = 127;
						break;
					case 3:
						mask = 70;
						break;
					case 4:
						mask = 100;
						break;
					case 5:
						mask = 32;
						break;
					default:
						mask = 116;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (phase) {
				case 0:
					decoded[count++] = value;
					if ((position += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(position);
						break;
					}
					KEYS = decoded;
					KEY_EXTRA = decoded[3];
					KEY_ORIGIN_Y = decoded[8];
					KEY_ROTATION = decoded[4];
					KEY_ORIGIN_X = decoded[7];
					KEY_SPACING = decoded[5];
					break label_do;
				default:
					decoded[count++] = value;
					if ((position += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(position);
						continue label_do;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\u0007';
					position = -1;
					break;
				}
				key = 59;
				position++;
				chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
				phase = 0;
			}
		}
	}
}
