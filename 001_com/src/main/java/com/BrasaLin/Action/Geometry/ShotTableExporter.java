package com.BrasaLin.Action.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTypes;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.ResourceLoader;

import java.io.File;

public class ShotTableExporter extends ActionBase {

	public String outputPath = "";

	protected String shotPrefix = strings[58];
	protected String recPrefix = strings[17];
	protected String tracePrefix = strings[55];
	protected String fileSuffix = strings[46];
	protected Table_Abstract resultTable;

	protected int nameColumn;
	protected int shotRowCount;
	protected int recRowCount;
	protected int traceRowCount;
	protected int shotExportCount;
	protected int recExportCount;

	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] table = new String[59];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		setCurrentPath("");
		outer: while (true) {
			int key = 24;
			position++;
			String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
						case 0:
							mask = 48;
							break;
						case 1:
							mask = 76;
							break;
						case 2:
							mask = 109;
							break;
						case 3:
							mask = 117;
							break;
						case 4:
							mask = 124;
							break;
						case 5:
							mask = 31;
							break;
						default:
							mask = 103;
							break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (stage) {
					case 0:
						table[count++] = decoded;
						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							break;
						}
						strings = table;
						break outer;
					default:
						table[count++] = decoded;
						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\u0007';
						position = -1;
						break;
				}
				key = 40;
				position++;
				chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
				stage = 0;
			}
		}
	}
	
	@Override
	protected void onReset() {
	}

	public ShotTableExporter() {
		title = strings[16];
		actionFlags = 1024;
		if (getCurrentPath() == null) {
			RefractionContext.verify(new int[5]);
		}
	}

	public void exportShots(String basePath, String acquisition, DatabaseConnection shotExportConnection, IProgressMonitor monitor) {
		try {
			Table_Abstract shotPoints = shotExportConnection.readTable(strings[42], strings[15], Pecos.B);
			Table_Abstract recIndex = shotExportConnection.readTable(strings[14], strings[48], Pecos.B);

			int rrowNumber = -9999;
			if (resultTable != null) {
				rrowNumber = resultTable.row_increment();
				resultTable.putString(rrowNumber, nameColumn, acquisition);
			}

			String exportSet = basePath + "";
			try {
				if (monitor != null)
					monitor.setMessage_Level2(strings[26]);
			} catch (Exception ex) {
				throw ex;
			}

			ResourceLoader.prepare(recIndex);
			shotExportConnection.writeTable(recIndex, strings[12]);

			ResourceLoader.prepare(shotPoints);
			shotExportConnection.writeTable(shotPoints, strings[7]);

			// pairs of table name and location
			String[] exportTables = new String[] { shotPrefix + strings[54] + fileSuffix, strings[22], recPrefix + strings[23], strings[22], tracePrefix + strings[29], strings[22], shotPrefix + strings[45] + fileSuffix, strings[41], recPrefix + strings[49], strings[41] };

			int[] exportCount = new int[] { shotRowCount, recRowCount, traceRowCount, shotExportCount, recExportCount };

			String[] exportSuffix = new String[] { strings[20], strings[30], strings[21], strings[32], strings[24] };

			for (int i = 0; i < exportTables.length; i = i + 2) {
				String tablename = exportTables[i];
				String location = exportTables[i + 1];
				Table_Abstract table = shotExportConnection.readTable(location, tablename, Pecos.B);
				try {
					if (rrowNumber >= 0)
						resultTable.putInt(rrowNumber, exportCount[i / 2], table.row_count());
				} catch (Exception ex) {
					throw ex;
				}
				try {
					if (table.row_count() > 0)
						table.exportColumn(exportSet + acquisition + exportSuffix[i / 2]);
				} catch (Exception ex) {
					throw ex;
				}

			}
			this.exportTraces(exportSet, acquisition);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	protected void exportProject(IProgressMonitor monitor, String dir) {
		String state = getCurrentPath();
		try {
			if (dir.equalsIgnoreCase(strings[36]))
				return;

			monitor.setMessage_Level1(strings[2] + dir);
			monitor.setMessage_Level2(strings[38]);
			System.out.println(strings[19] + dir);

			DatabaseConnection analysisConnection = null;

			String projectInternal = RefractionContext.getInstance().getProjectName();
			boolean sameProject = projectInternal.equalsIgnoreCase(dir);
			if (sameProject) {
				analysisConnection = RefractionContext.getInstance().getConnection();
			}
			if (!sameProject || state == null) {
				String dirPath = SharedApplicationData.staticsProjectPath() + "" + dir;
				String setPath = dirPath + strings[44];
				ParameterTree ptree = new ParameterTree();
				ptree.read(setPath);
				String schemaName = ptree.string_get(strings[52], strings[33]);
				String conFile = dirPath + strings[56] + "" + schemaName + strings[53];
				analysisConnection = JdbcTypes.createDefaultAccessor(false, conFile);
			}
			this.exportShots(outputPath, dir, analysisConnection, monitor);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void exportTraces(String basePath, String acquisition) {
		String state = getCurrentPath();
		try {
			Table_Memory trace_table = new Table_Memory();
			int c_shot = trace_table.column_append(strings[13], DataType.Int);
			int c_rec = trace_table.column_append(strings[57], DataType.Int);
			int c_flag = trace_table.column_append(strings[4], DataType.Bool);
			int c_shot_index = trace_table.column_append(strings[0], DataType.Int);
			int c_shot_x = trace_table.column_append(strings[51], DataType.Double);
			int c_shot_y = trace_table.column_append(strings[43], DataType.Double);
			int c_rec_x = trace_table.column_append(strings[1], DataType.Double);
			int c_rec_y = trace_table.column_append(strings[34], DataType.Double);

			Table_Abstract sourceTable = RefractionContext.getInstance().getShotTable();
			HashMap_Integer sourceIdLookup = sourceTable.createMapID();
			int sourceNumberColumn = sourceTable.column_indexOfColumn(strings[9]);
			int sourceXcolumn = sourceTable.column_indexOfColumn(strings[11]);
			int sourceYcolumn = sourceTable.column_indexOfColumn(strings[28]);

			Table_Abstract receiverTable = RefractionContext.getInstance().getRecTable();
			HashMap_Integer receiverIdLookup = receiverTable.createMapID();
			int receiverXcolumn = receiverTable.column_indexOfColumn(strings[39]);
			int receiverYcolumn = receiverTable.column_indexOfColumn(strings[25]);

			ITraceTable sourceReceiverLookup = RefractionContext.getInstance().getTraceTable();
			int shotPointColumn = sourceReceiverLookup.column_indexOfColumn(strings[3]);
			int receiverPointColumn = sourceReceiverLookup.column_indexOfColumn(strings[18]);
			int sourcePointIndexColumn = sourceReceiverLookup.column_indexOfColumn(strings[35]);
			int sourcePointValidColumn = sourceReceiverLookup.column_indexOfColumn(strings[5]);
			int sourcePointAliasColumn = sourceReceiverLookup.column_indexOfColumn(strings[6]);

			int rec_row_index = 0;
			int exportCheck = 0;
			boolean stopped = false;
			for (long t_row = 0; t_row < sourceReceiverLookup.rowCount(); t_row++) {
				int flag = sourceReceiverLookup.getInt(t_row, sourcePointValidColumn);
				try {
					if (state == null) {
						exportCheck = flag;
						stopped = true;
						break;
					}
					if (flag == 1) {
						trace_table.row_increment();

						int t_spnr = sourceReceiverLookup.getInt(t_row, shotPointColumn);
						int t_recnr = sourceReceiverLookup.getInt(t_row, receiverPointColumn);
						int sourcePointIndex = sourceReceiverLookup.getInt(t_row, sourcePointIndexColumn);
						int AliasIndex = sourceReceiverLookup.getInt(t_row, sourcePointAliasColumn);
						int row = sourceIdLookup.get(t_spnr);
						int sourceNumber = sourceTable.getInt(row, sourceNumberColumn);
						double sourceX = sourceTable.getDouble(row, sourceXcolumn);
						double sourceY = sourceTable.getDouble(row, sourceYcolumn);

						row = receiverIdLookup.get(t_recnr);
						double receiverX = receiverTable.getDouble(row, receiverXcolumn);
						double receiverY = receiverTable.getDouble(row, receiverYcolumn);

						trace_table.putInt(rec_row_index, c_shot, sourceNumber);
						trace_table.putInt(rec_row_index, c_rec, sourcePointIndex);
						trace_table.putBool(rec_row_index, c_flag, true);
						trace_table.putInt(rec_row_index, c_shot_index, AliasIndex);
						trace_table.putDouble(rec_row_index, c_shot_x, sourceX);
						trace_table.putDouble(rec_row_index, c_shot_y, sourceY);
						trace_table.putDouble(rec_row_index, c_rec_x, receiverX);
						trace_table.putDouble(rec_row_index, c_rec_y, receiverY);
						rec_row_index = rec_row_index + 1;
					}
				} catch (Exception ex) {
					throw ex;
				}
			}
			if (!stopped) {
				exportCheck = trace_table.row_count();
			}
			try {
				if (exportCheck > 0)
					trace_table.exportColumn(basePath + acquisition + strings[10]);
			} catch (Exception ex) {
				throw ex;
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean run(IProgressMonitor monitor) {
		String state = getCurrentPath();

		boolean flag;

		try {
			resultTable = new Table_Memory();
			nameColumn = resultTable.column_append(strings[40], DataType.Text);
			shotRowCount = resultTable.column_append(strings[47], DataType.Int);
			recRowCount = resultTable.column_append(strings[8], DataType.Int);
			traceRowCount = resultTable.column_append(strings[50], DataType.Int);
			shotExportCount = resultTable.column_append(strings[31], DataType.Int);
			recExportCount = resultTable.column_append(strings[37], DataType.Int);

			String path = SharedApplicationData.staticsProjectPath();
			File currentDirectory = new File(path);
			File RootDirectoryList[] = currentDirectory.listFiles();

			for (int Counter = 0; Counter < RootDirectoryList.length; Counter++) {

				if (RootDirectoryList[Counter].isDirectory()) {
					String directory = RootDirectoryList[Counter].getName();
					exportProject(monitor, directory);
				}

				if (cancelled) {
					Counter = 10000000;
				}

				if (state == null) {
					break;
				}
			}

			resultTable.exportColumn(outputPath + strings[27]);
			flag = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			hasError = true;
			flag = false;
			if (RefractionContext.getActive() != null)
				setCurrentPath("");
		}
		return flag;
	}

	private static String currentPath;

	public static void setCurrentPath(String path) {
		currentPath = path;
	};

	public static String getCurrentPath() {
		return currentPath;
	};
}
