package com.SoldeBex.Data.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class SyntheticCreator {
  protected Table_Abstract shotTable;
  protected Table_Abstract receiverTable;
  protected HashMap_Integer shotMap;
  protected HashMap_Integer receiverMap;

  protected int shotCount;
  protected int receiverCount;
  protected int receiversPerShot;
  protected long traceCount;

  protected double shotSpacingX;
  protected double shotSpacingY;
  protected double receiverSpacingX;
  protected double receiverSpacingY;
  protected int shotGridCols;
  protected int receiverGridCols;
  protected int shotGridRows;
  protected int receiverGridRows;

  protected double shotOriginX;
  protected double shotOriginY;
  protected double receiverOriginX;
  protected double receiverOriginY;

  protected double offsetX;
  protected double offsetY;
  protected double shotSpanY;
  protected double shotSpanX;
  protected double receiverSpanX;
  protected double receiverSpanY;
  protected int searchCols;
  protected int searchRows;
  protected double maxOffset;

  // Velocity model layer depths
  protected double layerDepth1;
  protected double layerDepth2;
  protected double layerDepth3;
  // Layer velocities
  protected double velocityLayer1;
  protected double velocityLayer2;
  protected double velocityLayer3;
  protected double velocityLayer4;

  // Default parameter values
  public static final int DEFAULT_SHOT_COUNT = 1000;
  public static final int DEFAULT_RECEIVER_COUNT = 2000;
  public static final int DEFAULT_RECEIVERS_PER_SHOT = 500;
  public static final double DEFAULT_SHOT_SPACING_X = 100.0;
  public static final double DEFAULT_SHOT_SPACING_Y = 800.0;
  public static final double DEFAULT_RECEIVER_SPACING_X = 100.0;
  public static final double DEFAULT_RECEIVER_SPACING_Y = 800.0;
  public static final double DEFAULT_RECEIVER_LIMIT = 2000.00;
  public static final double DEFAULT_OFFSET_X = 100000.0;
  public static final double DEFAULT_OFFSET_Y = 100000.0;
  public static final double DEFAULT_LAYER_DEPTH_1 = 300.0;
  public static final double DEFAULT_LAYER_DEPTH_2 = 300.0;
  public static final double DEFAULT_LAYER_DEPTH_3 = 300.0;
  public static final double DEFAULT_VELOCITY_LAYER_1 = 3000.0;
  public static final double DEFAULT_VELOCITY_LAYER_2 = 5000.0;
  public static final double DEFAULT_VELOCITY_LAYER_3 = 7000.0;
  public static final double DEFAULT_VELOCITY_LAYER_4 = 9000.0;

  // Control flag: the loops below stop after one pass when this is null
  private static String[] stringTable;

  // String constants for parameter and column names
  private static final String[] strings;

  static {
    String[] decoded = new String[52];
    int strings_index = 0;

    String[] flagTable = new String[4];
    // Encoded string data
    String strings_string = "";
    int strings_length = "".length();
    setStringTable(flagTable);

    // Decode the string constants chunk by chunk
    int chunkLength = 8;
    int position = -1;
    int key = 16;
    boolean secondPart = false;
    while (true) {
      position++;
      char[] chars =
          strings_string.substring(position, Math.min(position + chunkLength, strings_string.length()))
              .toCharArray();
      for (int charIndex = 0; charIndex < chars.length; charIndex++) {
        int mask;
        switch (charIndex % 7) {
          case 0:
            mask = 53;
            break;
          case 1:
            mask = 42;
            break;
          case 2:
            mask = 53;
            break;
          case 3:
            mask = 62;
            break;
          case 4:
            mask = 119;
            break;
          case 5:
            mask = 46;
            break;
          default:
            mask = 16;
            break;
        }
        chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
      }
      decoded[strings_index++] = new String(chars).intern();

      position += chunkLength;
      if (position < strings_length) {
        chunkLength = strings_string.charAt(position);
        continue;
      }
      if (secondPart)
        break;

      // Continue with the second part of the encoded data
      strings_string = "";
      strings_length = "".length();
      chunkLength = 9;
      position = -1;
      key = 72;
      secondPart = true;
    }

    strings = decoded;
  }

  public SyntheticCreator() {
    shotTable = new Table_Memory();
    receiverTable = new Table_Memory();

    if (ExceptionMonitor.getCount() != 0)
      setStringTable(new String[5]);
  }

  public void createEnsemble(Ensemble ensemble, int shotPointID,
      boolean writeData) {
    String[] string_table = getStringTable();
    try {
      // Add the trace header entries to the ensemble dictionary
      EnsembleHeaderDictionary dict = ensemble.dictionary();
      String[] str = strings;
      int shotPoint = dict.addEntry(str[37], str[22], DataType.Int);
      int shotLine = ensemble.dictionary().
          addEntry(str[44], str[30], DataType.Int);
      int shotStation = ensemble.dictionary().
          addEntry(str[44], str[6], DataType.Int);
      int shotSource = ensemble.dictionary().
          addEntry(str[44], str[14], DataType.Double);
      int shotX = ensemble.dictionary().
          addEntry(str[44], str[17], DataType.Double);
      int shotY = ensemble.dictionary().
          addEntry(str[44], str[50], DataType.Double);
      int shotZ = ensemble.dictionary().
          addEntry(str[44], str[41], DataType.Int);
      int shotUperh = ensemble.dictionary().
          addEntry(str[44], str[31], DataType.Bool);
      int receivPoint = ensemble.dictionary().
          addEntry(str[4], str[45], DataType.Int);
      int receivLine = ensemble.dictionary().
          addEntry(str[0], str[33], DataType.Int);
      int receivStation = ensemble.dictionary().
          addEntry(str[0], str[38], DataType.Int);
      int receivSource = ensemble.dictionary().
          addEntry(str[0], str[32], DataType.Double);
      int receivX = ensemble.dictionary().
          addEntry(str[0], str[24], DataType.Double);
      int receivY = ensemble.dictionary().
          addEntry(str[0], str[19], DataType.Double);
      int receivUperh = ensemble.dictionary().
          addEntry(str[0], str[16], DataType.Bool);
      int iFold = ensemble.dictionary().
          addEntry(str[39], str[15], DataType.Int);
      int xStack = ensemble.dictionary().
          addEntry(str[36], str[7], DataType.Double);
      int yStack = ensemble.dictionary().
          addEntry(str[36], str[18], DataType.Double);
      int xBin = ensemble.dictionary().
          addEntry(str[36], str[25], DataType.Int);
      int yBin = ensemble.dictionary().
          addEntry(str[36], str[34], DataType.Int);
      int minimumTime = ensemble.dictionary().
          addEntry(str[36], str[23], DataType.Int);

      // Access the shot table and find shotPointID in the mapID array
      int i_shot = shotMap.get(shotPointID);
      // Determine the column index of shotPointID in shotTable
      int col_shotPoint = shotTable.column_indexOfColumn(str[45]);
      // Determine the column index of shotLine in shotTable
      int col_shotLine = shotTable.column_indexOfColumn(str[33]);
      // Determine the column index of shotStation in shotTable
      int col_shotStation = shotTable.column_indexOfColumn(str[38]);
      // Determine the column index of shotReceiverSource in shotTable
      int col_shotReceiverSource = shotTable.column_indexOfColumn(str[32]);
      // Determine the column index of shotX in shotTable
      int col_shotX = shotTable.column_indexOfColumn(str[24]);
      // Determine the column index of shotZ in shotTable
      int col_shotZ = shotTable.column_indexOfColumn(str[27]);
      // Determine the column index of shotUphole in shotTable
      int col_shotUphole = shotTable.column_indexOfColumn(str[16]);

      // Access the receiver table and determine the column index of receiver
      // variables
      int col_receiverPoint = receiverTable.column_indexOfColumn(str[45]);
      int col_receiverLine = receiverTable.column_indexOfColumn(str[33]);
      int col_receiverStation = receiverTable.column_indexOfColumn(str[38]);
      int col_receiverSource = receiverTable.column_indexOfColumn(str[32]);
      int col_receiverX = receiverTable.column_indexOfColumn(str[24]);
      int col_receiverUphole = receiverTable.column_indexOfColumn(str[16]);

      // Access the appropriate shot point element
      int shotPointValue = shotTable.getInt(i_shot, col_shotPoint);
      int shotLineValue = shotTable.getInt(i_shot, col_shotLine);
      int shotStationValue = shotTable.getInt(i_shot, col_shotStation);
      double shotSourceValue =
          shotTable.getDouble(i_shot, col_shotReceiverSource);
      double shotXValue = shotTable.getDouble(i_shot, col_shotX);
      int shotZValue = shotTable.getInt(i_shot, col_shotZ);
      boolean shotUpholeValue = shotTable.getBool(i_shot, col_shotUphole);

      // Search for the appropriate receivers for the shot given above
      int receivers[] = findReceivers(shotPointID);

      // Write the trace header table information
      addTraces: {
        for (int receiver : receivers) {
          // Add trace
          EnsembleTrace trace = ensemble.addTrace();

          // Get the index of current receiver
          int i3 = receiverMap.get(receiver);

          // Get info from receiver
          int receiverPointValue = receiverTable.getInt(i3, col_receiverPoint);
          int receiverLineValue = receiverTable.getInt(i3, col_receiverLine);
          int receiverStationValue =
              receiverTable.getInt(i3, col_receiverStation);
          double receiverSourceValue =
              receiverTable.getDouble(i3, col_receiverSource);
          double receiverXValue = receiverTable.getDouble(i3, col_receiverX);
          boolean receiverUpholeValue =
              receiverTable.getBool(i3, col_receiverUphole);
          try {
            trace.header().putInt(iFold, 1);

            // Get info from shot onto Trace Header
            trace.header().putInt(shotPoint, shotPointValue);
            trace.header().putInt(shotLine, shotLineValue);
            trace.header().putInt(shotStation, shotStationValue);
            trace.header().putDouble(shotSource, shotSourceValue);
            trace.header().putDouble(shotX, shotXValue);
            trace.header().putDouble(shotY, 100.0);
            trace.header().putInt(shotZ, shotZValue);
            trace.header().putBool(shotUperh, shotUpholeValue);

            // Get info from receiver onto Trace Header
            trace.header().putInt(receivPoint, receiverPointValue);
            trace.header().putInt(receivLine, receiverLineValue);
            trace.header().putInt(receivStation, receiverStationValue);
            trace.header().putDouble(receivSource, receiverSourceValue);
            trace.header().putDouble(receivX, receiverXValue);
            trace.header().putDouble(receivY, 100.0);
            trace.header().putBool(receivUperh, receiverUpholeValue);

            // Midpoint between shot and receiver
            double xStackvar = (shotSourceValue + receiverSourceValue) / 2;
            double yStackvar = (shotXValue + receiverXValue) / 2;

            // Use integer-division to determine xBinvar and yBinvar
            int xBinvar = (int) (xStackvar / 100.0);
            int yBinvar = (int) (yStackvar / 100.0);

            // Put info on trace header table
            trace.header().putDouble(xStack, xStackvar);
            trace.header().putDouble(yStack, yStackvar);
            trace.header().putInt(xBin, xBinvar);
            trace.header().putInt(yBin, yBinvar);
          } catch (final Exception exception) {
            throw wrapException(exception);
          }

          if (string_table == null)
            break addTraces;
        }

        // Compute the azimuth and offset for each trace
        Tools_Ensemble.computeAzimuthAndOffset(ensemble);
      }

      // Access the header dictionary
      EnsembleHeaderDictionary dic = ensemble.dictionary();

      // Get the offset index
      int timeIndex = dic.getEntryIndex(str[36], str[48]);
      // Write the appropriate data
      if (writeData) {
        double dt = 4.0;
        int sampleCount = (int) (0.5 + maxOffset / dt);
        float data[] = new float[sampleCount];
        for (int index = 0; index < ensemble.traceCount(); ++index) {
          // Get tracePointer
          EnsembleTrace tracePointer = ensemble.trace(index);

          // Get the offset of current trace
          double arrivalTime =
              tracePointer.header().getDouble(timeIndex);

          // Clear out data;
          Arrays.fill(data, 0);
          // Find the direct arrival time
          double t1 = 1000 * arrivalTime / velocityLayer1;

          if (string_table == null)
            return;

          for (int i2 = 0; i2 < data.length; ++i2) {
            // Find the distance from the arrival time
            float offT1 = (float) Math.abs(0.001 * (t1 - (i2 * dt)));
            // Damped cosine wavelet centred on the arrival time
            float r1 =
                (float) (Math.cos(offT1 / 0.007f) * Math.exp(-offT1 / 0.012f));
            // Multiply by scale factor 100
            r1 = 100 * r1;
            // Add r1 value to data array
            data[i2] = data[i2] + r1;
          }

          // Add refraction wave for first layer

          // Get arrival time
          double thetaOne = 1000 * layerDepth1 *
              Math.sqrt(velocityLayer2 * velocityLayer2 - velocityLayer1 *
                  velocityLayer1) / (velocityLayer2 * velocityLayer1);
          double arrivalTime1 = 2 * thetaOne + 1000 * arrivalTime
              / velocityLayer2;

          for (int i2 = 0; i2 < data.length; ++i2) {
            // Find the distance from the arrival time
            float offT = (float) Math.abs(0.001 * (arrivalTime1 -
                (i2 * dt)));
            // Damped cosine wavelet centred on the arrival time
            float r2 =
                (float) (Math.cos(offT / 0.007f) * Math.exp(-offT / 0.012f));
            // Multiply by scale factor 100
            r2 = 100 * r2;
            // Add r2 value to data array
            data[i2] = data[i2] + r2;
          }

          // Add refraction wave for second layer
          double thetaTwo = 1000 * layerDepth1 *
              Math.sqrt(velocityLayer3 * velocityLayer3 - velocityLayer1 *
                  velocityLayer1) / (velocityLayer3 * velocityLayer1) +
          1000 * layerDepth2 *
              Math.sqrt(velocityLayer3 * velocityLayer3 - velocityLayer2 *
                  velocityLayer2) / (velocityLayer3 * velocityLayer2);
          double arrivalTime2 = 2 * thetaTwo + 1000 * arrivalTime
              / velocityLayer3;

          for (int i2 = 0; i2 < data.length; ++i2) {
            float offT = (float) Math.abs(0.001 * (arrivalTime2 -
                (i2 * dt)));
            float r3 =
                (float) (Math.cos(offT / 0.007f) * Math.exp(-offT / 0.012f));
            r3 = 100 * r3;
            data[i2] = data[i2] + r3;
          }

          // Add refraction wave for third layer
          double thetaThree = 1000 * layerDepth1 *
              Math.sqrt(velocityLayer4 * velocityLayer4 - velocityLayer1 *
                  velocityLayer1) / (velocityLayer4 * velocityLayer1) +
          1000 * layerDepth2 *
              Math.sqrt(velocityLayer4 * velocityLayer4 - velocityLayer2 *
                  velocityLayer2) / (velocityLayer4 * velocityLayer2) +
          1000 * layerDepth3 *
              Math.sqrt(velocityLayer4 * velocityLayer4 - velocityLayer3 *
                  velocityLayer3) / (velocityLayer4 * velocityLayer3);
          double arrivalTime3 = 2 * thetaThree + 1000 * arrivalTime
              / velocityLayer4;

          for (int i2 = 0; i2 < data.length; ++i2) {
            float offT =
                (float) Math.abs(0.001 * (arrivalTime3 - (i2 * dt)));
            float r4 =
                (float) (Math.cos(offT / 0.007f) * Math.exp(-offT / 0.012f));
            r4 = 100 * r4;
            data[i2] = data[i2] + r4;
          }

          // Enter the lowest arrival time for this trace into the Minimum Time
          // header variable in the trace header table
          double arrivalMinimum = Math.min(t1, arrivalTime1);
          double arrivalMinimum_ = Math.min(arrivalTime2, arrivalTime3);
          arrivalMinimum = Math.min(arrivalMinimum, arrivalMinimum_);
          tracePointer.header().putInt(minimumTime, (int) arrivalMinimum);

          // Store the data array
          tracePointer.data().insertArray(data, sampleCount);
          // Set dt
          tracePointer.data().setSampleInterval((float) dt);
          // Set start time
          tracePointer.data().setFirstSampleCoord(0);
        }

        // Write single-sample traces that only carry the minimum time
      } else
        for (int i2 = 0; i2 < ensemble.traceCount(); ++i2) {
          EnsembleTrace trcPtr = ensemble.trace(i2);

          float data[] = new float[1];

          double arrivalTime =
              trcPtr.header().getDouble(timeIndex);

          // Find the direct arrival time
          double t1 = 1000 * arrivalTime / velocityLayer1;

          // Add refraction wave for first layer

          // Get arrival time
          double thetaOne = 1000 * layerDepth1 *
              Math.sqrt(velocityLayer2 * velocityLayer2 - velocityLayer1 *
                  velocityLayer1) / (velocityLayer2 * velocityLayer1);
          double arrivalTime1 = 2 * thetaOne + 1000 * arrivalTime
              / velocityLayer2;

          // Add refraction wave for second layer
          double thetaTwo = 1000 * layerDepth1 *
              Math.sqrt(velocityLayer3 * velocityLayer3 - velocityLayer1 *
                  velocityLayer1) / (velocityLayer3 * velocityLayer1) +
          1000 * layerDepth2 *
              Math.sqrt(velocityLayer3 * velocityLayer3 - velocityLayer2 *
                  velocityLayer2) / (velocityLayer3 * velocityLayer2);
          double arrivalTime2 = 2 * thetaTwo + 1000 * arrivalTime
              / velocityLayer3;

          // Add refraction wave for third layer
          double thetaThree = 1000 * layerDepth1 *
              Math.sqrt(velocityLayer4 * velocityLayer4 - velocityLayer1 *
                  velocityLayer1) / (velocityLayer4 * velocityLayer1) +
          1000 * layerDepth2 *
              Math.sqrt(velocityLayer4 * velocityLayer4 - velocityLayer2 *
                  velocityLayer2) / (velocityLayer4 * velocityLayer2) +
          1000 * layerDepth3 *
              Math.sqrt(velocityLayer4 * velocityLayer4 - velocityLayer3 *
                  velocityLayer3) / (velocityLayer4 * velocityLayer3);
          double arrivalTime3 = 2 * thetaThree + 1000 * arrivalTime
              / velocityLayer4;

          // Enter the lowest arrival time for this trace into the Minimum Time
          // header variable in the trace header table
          double arrivalMinimum = Math.min(t1, arrivalTime1);
          double arrivalMinimum_ = Math.min(arrivalTime2, arrivalTime3);
          arrivalMinimum = Math.min(arrivalMinimum, arrivalMinimum_);

          try {
            trcPtr.header().putInt(minimumTime, (int) arrivalMinimum);
            // Store the array
            trcPtr.data().insertArray(data, 1);

            trcPtr.data().setSampleInterval(4);
            trcPtr.data().setFirstSampleCoord(0);
          } catch (final Exception finalException) {
            throw wrapException(finalException);
          }

          if (string_table == null)
            return;
        }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void createGeometry(ParameterTree parameter_tree) {
    String[] string_table = getStringTable();
    try {
      String[] str = strings;
      // Set shot count from parameter_tree
      shotCount = parameter_tree.int_get(str[28], DEFAULT_SHOT_COUNT);
      // Set receiver count from parameter_tree
      receiverCount = parameter_tree.int_get(str[1], DEFAULT_RECEIVER_COUNT);
      // Set receivers per shot from parameter_tree
      receiversPerShot =
          parameter_tree.int_get(str[49], DEFAULT_RECEIVERS_PER_SHOT);

      // Set shot interval in X-direction from parameter_tree
      shotSpacingX =
          parameter_tree.double_get(str[11], DEFAULT_SHOT_SPACING_X);
      // Set shot interval in Y-direction from parameter_tree
      shotSpacingY =
          parameter_tree.double_get(str[26], DEFAULT_SHOT_SPACING_Y);
      // Set receiver interval in X-direction from parameter_tree
      receiverSpacingX =
          parameter_tree.double_get(str[12], DEFAULT_RECEIVER_SPACING_X);
      // Set receiver interval in Y-direction from parameter_tree
      receiverSpacingY =
          parameter_tree.double_get(str[21], DEFAULT_RECEIVER_SPACING_Y);
      // Set offset in X-direction from parameter_tree
      offsetX = parameter_tree.double_get(str[13], DEFAULT_OFFSET_X);
      // Set offset in Y-direction from parameter_tree
      offsetY = parameter_tree.double_get(str[42], DEFAULT_OFFSET_Y);
      // Initialize traceCount to shotCount*receiversPerShot
      traceCount = shotCount * receiversPerShot;
      // Set maximum offset
      maxOffset = parameter_tree.double_get(str[47], 3000);

      // Set shotTable tableName
      shotTable.setName(str[44]);
      // Set receiverTable tableName
      receiverTable.setName(str[0]);

      // Create shotTable columns
      int shotPointID = shotTable.column_append(str[46], DataType.Int);
      int shotLine = shotTable.column_append(str[33], DataType.Int);
      int shotStation = shotTable.column_append(str[45], DataType.Int);
      int shotSourceCode = shotTable.column_append(str[38], DataType.Int);
      int shotX = shotTable.column_append(str[32], DataType.Double);
      int shotY = shotTable.column_append(str[24], DataType.Double);
      int shotZ = shotTable.column_append(str[19], DataType.Double);
      int shotSequence = shotTable.column_append(str[27], DataType.Int);
      int shotUphole = shotTable.column_append(str[16], DataType.Bool);

      // Create receiverTable columns
      int receiverAndSourceCode = receiverTable.
          column_append(str[51], DataType.Int);
      int receiverLine = receiverTable.
          column_append(str[33], DataType.Int);
      int receiverStation = receiverTable.
          column_append(str[45], DataType.Int);
      int receiverSourceCode = receiverTable.
          column_append(str[38], DataType.Int);
      int receiverX = receiverTable.
          column_append(str[32], DataType.Double);
      int receiverY = receiverTable.
          column_append(str[24], DataType.Double);
      int receiverZ = receiverTable.
          column_append(str[19], DataType.Double);
      int receiverUphole = receiverTable.
          column_append(str[16], DataType.Bool);

      // Find the number of shot point COLS
      double numberOfCols = shotCount * (shotSpacingY / shotSpacingX);
      double shotColsRoot = Math.sqrt(numberOfCols);
      shotGridCols = (int) Math.sqrt(numberOfCols);

      // Find the number of receiver point COLS
      double receiverNumberOfCols =
          receiverCount * (receiverSpacingY / receiverSpacingX);
      double receiverColsRoot = Math.sqrt(receiverNumberOfCols);
      receiverGridCols = (int) Math.sqrt(receiverNumberOfCols);

      // Find the number of shot point ROWS
      shotGridRows = (int) Math.ceil(shotCount / shotColsRoot);
      // Find the number of receiver point ROWS
      receiverGridRows =
          (int) Math.ceil(receiverCount / receiverColsRoot);

      // Calculate span of points
      shotSpanY = (shotGridRows - 1) * shotSpacingY;
      shotSpanX = (shotGridCols - 1) * shotSpacingX;
      receiverSpanX = (receiverGridCols - 1) * receiverSpacingX;
      receiverSpanY = (receiverGridRows - 1) * receiverSpacingY;
      double sourceSpanY = Math.max(shotSpanY, receiverSpanX);
      double sourceSpanX = Math.max(shotSpanX, receiverSpanY);

      // Enlarge the offsets so that the grids fit around them
      try {
        if (sourceSpanY / 2 >= offsetX) {
          offsetX += sourceSpanY / 2;
        }
      } catch (final Exception finalException) {
        throw wrapException(finalException);
      }
      try {
        if (sourceSpanX / 2 >= offsetY) {
          offsetY += sourceSpanX / 2;
        }
      } catch (final Exception finalException) {
        throw wrapException(finalException);
      }
      // Set shotOriginX
      shotOriginX = offsetX - shotSpanY / 2;
      // Set shotOriginY
      shotOriginY = offsetY - shotSpanX / 2;
      // Set receiverOriginX
      receiverOriginX = offsetX - receiverSpanX / 2;
      // Set receiverOriginY
      receiverOriginY = offsetY - receiverSpanY / 2;

      // Populate shotTable
      populateShots: {
        for (int i = 0; i < shotCount; ++i) {
          int shotPointIndex = 1000 + i;
          int rc_shot_static = i / shotGridCols;
          int rc_shot_dynamic = i % shotGridCols;
          int lineIndex = rc_shot_static + 100;
          int rc_shot_staticOnes = rc_shot_dynamic + 100;
          int shotSourceCodeIndex = 1;
          double shotXIndex = rc_shot_static * shotSpacingY + shotOriginX;
          double shotYIndex = rc_shot_dynamic * shotSpacingX + shotOriginY;
          double shotZIndex = 100;
          int rowIndex1 = i + 1;
          boolean rowIndex2 = false;
          int row = shotTable.row_increment();
          try {
            shotTable.putInt(row, shotPointID,
                shotPointIndex);
            shotTable.putInt(row, shotLine,
                lineIndex);
            shotTable.putInt(row, shotStation,
                rc_shot_staticOnes);
            shotTable.putInt(row, shotSourceCode,
                shotSourceCodeIndex);
            shotTable.putDouble(row, shotX,
                shotXIndex);
            shotTable.putDouble(row, shotY,
                shotYIndex);
            shotTable.putDouble(row, shotZ,
                shotZIndex);
            shotTable.putInt(row, shotSequence, rowIndex1);
            shotTable.putBool(row, shotUphole, rowIndex2);
          } catch (final Exception finalException) {
            throw wrapException(finalException);
          }

          if (string_table == null)
            break populateShots;
        }
        shotMap = shotTable.createMapID();
      }

      // Populate receiverTable
      for (int j = 0; j < receiverCount; ++j) {
        int receiverAndSourceCodeIndex = 1000 + j;
        int rc_receiver = j / receiverGridCols;
        int rc_receiver_ = j % receiverGridCols;
        int receiverLineIndex = rc_receiver + 100;
        int receiverStaticIndex = rc_receiver_ + 100;
        double receiverXIndex = rc_receiver_ * receiverSpacingX +
            receiverOriginX;
        double receiverYIndex = rc_receiver * receiverSpacingY +
            receiverOriginY;
        double receiverZIndex = 100;
        boolean rowIndex2 = false;

        int row = receiverTable.row_increment();

        try {
          receiverTable.putInt(row, receiverAndSourceCode,
              receiverAndSourceCodeIndex);
          receiverTable.putInt(row, receiverLine,
              receiverLineIndex);
          receiverTable.putInt(row, receiverStation,
              receiverStaticIndex);
          receiverTable.putInt(row, receiverSourceCode,
              1);
          receiverTable.putDouble(row, receiverX,
              receiverXIndex);
          receiverTable.putDouble(row, receiverY,
              receiverYIndex);
          receiverTable.putDouble(row, receiverZ,
              receiverZIndex);
          receiverTable.putBool(row, receiverUphole,
              rowIndex2);
        } catch (final Exception finalException) {
          throw wrapException(finalException);
        }

        if (string_table == null)
          return;
      }

      receiverMap = receiverTable.createMapID();

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  // Returns the IDs of the receivers in a search window around the given shot
  public int[] findReceivers(int shotPointID) {
    String[] string_table = getStringTable();
    try {
      // Get searchCols
      double searchColsCol = receiversPerShot *
          (receiverSpacingY / receiverSpacingX);
      searchCols = (int) Math.sqrt(searchColsCol);
      // Get searchRows
      double searchRowsRow = receiversPerShot *
          (receiverSpacingX / receiverSpacingY);
      searchRows = (int) Math.sqrt(searchRowsRow);
      // Initialize an array for which to hold receiver points
      int recievers[] = new int[receiversPerShot];

      // Access the shot table and find shotPointID in mapID array
      int row = shotMap.get(shotPointID);

      // Access shotTable
      Table_Abstract shotTable = this.shotTable;
      String[] str = strings;
      // Determine the column index of shotX in shotTable
      int col = shotTable.column_indexOfColumn(str[32]);
      // Determine the column index of shotY in shotTable
      int col_ = this.shotTable.column_indexOfColumn(str[24]);

      // Access appropriate shot point records
      double shot = this.shotTable.getDouble(row, col);
      double shot_ = this.shotTable.getDouble(row, col_);

      // Get shot row and column on the receiver grid
      int shotRow = (int) ((shot_ - receiverOriginY) / receiverSpacingY);
      int shotCol = (int) ((shot - receiverOriginX) / receiverSpacingX);

      // Get the starting and ending row and column from shot row, shot column
      // and searchCols and searchRows

      // First calculate the starting point
      int initialRow = shotRow - searchRows / 2;
      int initialCol = shotCol - searchCols / 2;

      // Then calculate the ending point
      int finalRow = shotRow + searchRows / 2;
      int finalCol = shotCol + searchCols / 2;

      // Bounds checking
      if (finalRow >= receiverGridRows) {
        initialRow = receiverGridRows - searchRows - 1;
        finalRow = receiverGridRows - 1;
      }

      if (finalCol >= receiverGridCols) {
        initialCol = receiverGridCols - searchCols - 1;
        finalCol = receiverGridCols - 1;
      }
      if (initialRow < 0)
        initialRow = 0;
      if (initialCol < 0)
        initialCol = 0;
      if (receiversPerShot > receiverCount) {
        receiversPerShot = receiverCount;
        searchCols = receiverGridCols;
        searchRows = receiverGridRows;
        initialCol = 0;
        initialRow = 0;
      }

      // Search for neighbours
      int recCol, recRow;
      // Number of receivers taken from outside the search window
      int extraCount = 0;
      for (int cont = 0; cont < receiversPerShot; ++cont) {
        // Determine the row and column of the current receiver position
        recRow = initialRow + (cont / searchCols);
        recCol = initialCol + (cont % searchCols);
        // Determine the index of the current receiver position in the grid
        int index = recCol + (recRow * receiverGridCols);

        // Check to see if current index is out of bounds
        try {
          if (index < 0)
            throw new Exception(
                strings[35] + index);
        } catch (final Exception finalException) {
          throw wrapException(finalException);
        }

        // Replace positions beyond the end of the table with receivers from
        // next to the search window
        if (index >= receiverCount && string_table != null) {
          if (initialRow > 0) {
            // Case 1: the row above the window
            recRow = initialRow - 1;
            recCol = initialCol + extraCount;
            recievers[cont] = recCol + (recRow * receiverGridCols) + 1000;
          } else if (initialCol > 0) {
            // Case 2: the column left of the window
            recRow = initialRow + extraCount;
            recCol = initialCol - 1;
            if (recRow < receiverGridRows) {
              recievers[cont] = recCol + (recRow * receiverGridCols) + 1000;
            } else {
              // Continue in the column right of the window
              recRow = (initialRow + extraCount) - receiverGridRows;
              recCol = finalCol + 1;
              recievers[cont] = recCol + (recRow * receiverGridCols) + 1000;
            }
          } else {
            // Case 3: the column right of the window
            recRow = initialRow + extraCount;
            recCol = finalCol + 1;
            recievers[cont] = recCol + (recRow * receiverGridCols) + 1000;
          }
          ++extraCount;

          // In-bounds
        } else
          recievers[cont] = index + 1000;

        if (string_table == null)
          break;
      }

      return (recievers);

    } catch (Exception e) {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  public void createBinaryPicks(ByteBuffer buffer,
      FileChannel fileChannel)
      throws Exception {
    String[] string_table = getStringTable();

    try {
      long flag = 0;
      long flag_ = 0;
      long flag__ = 0;
      for (int i = 0; i < shotTable.row_count(); ++i) {
        String[] str = strings;
        // Get shotID
        int col_shotID =
            shotTable.column_indexOfColumn(str[20]);
        int col_shotSource = shotTable.column_indexOfColumn(
            str[32]);
        int col_shotX = shotTable.column_indexOfColumn(
            str[24]);
        int col_receiverSource = receiverTable.
            column_indexOfColumn(str[32]);
        int col_receiverX = receiverTable.column_indexOfColumn(
            str[24]);

        int shotPoint = shotTable.getInt(i, col_shotID);
        double coordX = shotTable.getDouble(i, col_shotSource);
        double coordY = shotTable.getDouble(i, col_shotX);

        // Search for the neighboring receivers
        int[] receivers = findReceivers(shotPoint);
        int receivers_length = receivers.length;
        if (string_table == null)
          return;

        // Compute a pick for each neighboring receiver
        for (int i2 = 0; i2 < receivers_length; ++i2) {
          int receiver = receivers[i2];
          // Get the index of current receiver
          int i3 = receiverMap.get(receiver);
          double receiverSourceValue =
              receiverTable.getDouble(i3, col_receiverSource);
          double receiverXValue = receiverTable.getDouble(i3,
              col_receiverX);

          // Use pythagoras to calculate the offset between two points
          double offset =
              Math.sqrt((coordX - receiverSourceValue) *
                  (coordX - receiverSourceValue) +
                  (coordY - receiverXValue) *
                      (coordY - receiverXValue));

          // Find the direct arrival time
          double t1 = 1000 * offset / velocityLayer1;

          // Get arrival time from refracted wave for first layer
          double thetaOne =
              1000 * layerDepth1 *
                  Math.sqrt(velocityLayer2 * velocityLayer2 -
                      velocityLayer1 * velocityLayer1) /
                  (velocityLayer2 * velocityLayer1);
          double arrivalTime1 =
              2 * thetaOne + 1000 * offset / velocityLayer2;

          // Refracted wave for second layer
          double thetaTwo =
              1000 * layerDepth1 *
                  Math.sqrt(velocityLayer3 * velocityLayer3 -
                      velocityLayer1 * velocityLayer1) /
                  (velocityLayer3 * velocityLayer1) +
              1000 * layerDepth2 *
                  Math.sqrt(velocityLayer3 * velocityLayer3 -
                      velocityLayer2 * velocityLayer2) /
                  (velocityLayer3 * velocityLayer2);
          double arrivalTime2 =
              2 * thetaTwo + 1000 * offset / velocityLayer3;

          // Refracted wave for third layer
          double thetaThree =
              1000 * layerDepth1 *
                  Math.sqrt(velocityLayer4 * velocityLayer4 -
                      velocityLayer1 * velocityLayer1) /
                  (velocityLayer4 * velocityLayer1) +
              1000 * layerDepth2 *
                  Math.sqrt(velocityLayer4 * velocityLayer4 -
                      velocityLayer2 * velocityLayer2) /
                  (velocityLayer4 * velocityLayer2) +
              1000 * layerDepth3 *
                  Math.sqrt(velocityLayer4 * velocityLayer4 -
                      velocityLayer3 * velocityLayer3) /
                  (velocityLayer4 * velocityLayer3);
          double arrivalTime3 =
              2 * thetaThree + 1000 * offset / velocityLayer4;

          // Find the lowest arrival time for this shot and receiver
          double lowestTime = Math.min(t1, arrivalTime1);
          double lowestTime_ = Math.min(arrivalTime2, arrivalTime3);
          lowestTime = Math.min(lowestTime, lowestTime_);

          if (lowestTime > 0) {
            try {
              // Create a binary pick
              buffer.putInt(shotPoint);
              buffer.putInt(receiver);
              buffer.putFloat((float) lowestTime);

              // Keep track of how many deep picks were written
              if (lowestTime > 1200) {
                ++flag_;
              }
            } catch (final Exception finalException) {
              throw wrapException(finalException);
            }
            flag = flag + 1;

            // Report progress every 5000000 picks
            if (flag > 5000000) {
              flag__ += 5000000;
              System.out.println(strings[29] +
                  flag__);
              flag -= 5000000;
            }

            buffer.flip();
            fileChannel.write(buffer);
            buffer.clear();
          }
        }
      }

      System.out.println(strings[8] +
          flag_);

    } catch (Exception e) {
      throw e;
    }
  }

  // Enter the values of the velocity model layer depths and velocities
  public void setVelocityModel(ParameterTree parameters) {
    try {
      String[] str = strings;
      layerDepth1 =
          parameters.double_get(str[2], DEFAULT_LAYER_DEPTH_1);
      layerDepth2 =
          parameters.double_get(str[9], DEFAULT_LAYER_DEPTH_2);
      layerDepth3 =
          parameters.double_get(str[3], DEFAULT_LAYER_DEPTH_3);

      // Enter velocity values
      velocityLayer1 =
          parameters.double_get(str[10], DEFAULT_VELOCITY_LAYER_1);
      velocityLayer2 =
          parameters.double_get(str[5], DEFAULT_VELOCITY_LAYER_2);
      velocityLayer3 =
          parameters.double_get(str[43], DEFAULT_VELOCITY_LAYER_3);
      velocityLayer4 =
          parameters.double_get(str[40], DEFAULT_VELOCITY_LAYER_4);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public int shotCount() {
    return (shotCount);
  }

  public Table_Abstract getShotTable() {
    return (shotTable);
  }

  public Table_Abstract getReceiverTable() {
    return (receiverTable);
  }

  public static void setStringTable(String[] string_table) {
    stringTable = string_table;
  }

  public static String[] getStringTable() {
    return stringTable;
  }

  private static Exception wrapException(final Exception exception) {
    return exception;
  }
}
