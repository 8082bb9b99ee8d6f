package com.BrasaLin.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.TableExporter;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Action.ActionWindow;
import com.BrasaLin.Windows.Java2D.Paintables.MutePolygon;

import java.awt.Color;

/**
 * Holds info associated with a "Project"
 */

public class ProjectVolume {
	

	protected String projectName = null;
	protected String volumePath;
	protected String volumeDataPath;
	protected String dataPath;
	protected DatabaseConnection database;
	protected MutePolygon polygon = new MutePolygon();
	protected String polygonLabel = "";
	public String version;
	protected static ProjectVolume instance = null;
	protected ActionList actions = new ActionList();

	/**
	 * Get the active DatabaseConnection object
	 * @return A DatabaseConnection object
	 */
	public DatabaseConnection getDatabase() {
		return database;
	}
	
	/**
	 * Get the MutePolygon object of this project.
	 * @return A MutePolygon object
	 */
	public MutePolygon getPolygon() {
		return polygon;
	}

	/**
	 * Update the label on the polygon object and broadcast the modified
	 * polygon to all interested parties.
	 */
	public void notifyPolygonModified() {
		try {
			polygon.setLabel(polygonLabel);
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygon);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Create the ProjectVolume object.
	 */
	protected ProjectVolume() {
		try {
			polygon.color = new Color(0, 0, 0, 128);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Get the singular ProjectVolume object.
	 * @return A ProjectVolume object
	 */
	public static ProjectVolume getInstance() {
		try {
try { if (instance == null) {
				instance = new ProjectVolume();
			}
			} catch (Exception e) { throw passThrough(e);}
			return instance;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	/**
	 * Get the collection of actions associated with this volume
	 * @return A collection of actions.
	 */
	public ActionList getActions() {
		return actions;
	}
	
	/**
	 * Open a window showing the action list.
	 */
	public void initActions() {
		try {
			ActionWindow actionWindow = new ActionWindow(actions);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Replace the list of actions with the provided action, and display the
	 * action list dialog
	 * @param value
	 */
	public void applyAction(ActionBase value) {
		try {
			actions.clear();
			actions.add(value);
			initActions();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the path to the volume
	 */
	public String getVolumePath() {
		return volumePath;
	}
	
	/**
	 * @return the path to the data files associated with the volume
	 */
	public String getDataPath() {
		return volumeDataPath;
	}
	
	/**
	 * Open the DatabaseConnection object associated with this volume.
	 * @throws Exception if the volumePath does not exist.
	 */
	protected void openDatabase() throws Exception {
		RefractionSession prevState[] = getRefractionStatus();
		try {
try { if (!Tools_FileSystem.exists_path(volumePath))
				 throw new Exception(strings[0]);
			} catch (Exception e) { throw passThrough(e);}
			volumeDataPath = Tools_FileSystem.confirmSubDirectoryExists(volumePath, strings[1]);
			dataPath = Tools_FileSystem.confirmSubDirectoryExists(volumePath, strings[3]);
			String dbPath = dataPath + strings[2];
			String info = TableExporter.getParameterString(volumePath);
			database = TableExporter.createHandler(info, false, dbPath);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
try { if (prevState == null) { RefractionSession.setFlags(new int[4]); }
		} catch (Exception e) { throw passThrough(e);}
	}
	
	/**
	 * Opens the volume at the provided path
	 * @param name The name of the volume
	 * @param path The path to the volume
	 * @throws Exception
	 */
	public void open(String name, String path) throws Exception {
		try {
			projectName = name;
			volumePath = path;
			openDatabase();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Opens a volume with the provided name in the volume project path.
	 * @param name The name of the volume
	 * @throws Exception if a project has already been opened
	 */
	public void openProject(String name) throws Exception {
		try {
try { if (projectName != null)
				 throw new Exception(strings[4]);
			} catch (Exception e) { throw passThrough(e);}
			projectName = name;
			String volumePath = SharedApplicationData.singleton().volumeProjectPath();
			this.volumePath = volumePath + "" + projectName;
			openDatabase();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	private static RefractionSession[] refractionStatus;
	public static void setRefractionStatus(RefractionSession[] v) { refractionStatus = v;}
	public static RefractionSession[] getRefractionStatus() { return refractionStatus; }

	// Returns the given exception unchanged.
	private static Exception passThrough(Exception m) { return m; }

	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] decoded = new String[5];
		int decodedCount = 0;
		RefractionSession[] initialStatus = new RefractionSession[3];
		String source = "";
		int sourceLength = ""
				.length();
		setRefractionStatus(initialStatus);
		char chunkLength = '\u0013';
		int position = -1;
		outer: while (true) {
			int seed = 77;
			position++;
			String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
			int pass = -1;
			while (true) {
				int currentPass = pass;
				int passCopy = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int currentSeed = seed;
				int index = 0;
				while (true) {
					int remaining = charCount;
					char[] bufferCopy = buffer;
					int seedCopy = currentSeed;
					charCount = remaining;
					if (remaining <= index) {
						String value = new String(buffer).intern();
						int countCopy = charCount;
						switch (currentPass) {
							case 0:
								decoded[decodedCount++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								strings = decoded;
								instance = null;
								break outer;
							default:
								decoded[decodedCount++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\b';
								position = -1;
								break;
						}
						seed = 97;
						position++;
						chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
						pass = 0;
						break;
					}
					char[] target = buffer;
					int keySeed = currentSeed;
					int targetIndex = index;
					char original = target[targetIndex];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 31;
							break;
						case 1:
							mask = 43;
							break;
						case 2:
							mask = 115;
							break;
						case 3:
							mask = 31;
							break;
						case 4:
							mask = 52;
							break;
						case 5:
							mask = 8;
							break;
						default:
							mask = 51;
							break;
					}
					target[targetIndex] = (char) (original ^ (keySeed ^ mask));
					index++;
				}
			}
		}
	}
}
