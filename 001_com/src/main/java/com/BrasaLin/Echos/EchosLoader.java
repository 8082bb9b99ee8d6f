package com.BrasaLin.Echos;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Echos.EnvironmentChecker;

import java.util.ArrayList;
import java.util.List;

public class EchosLoader {

	public static XtParadigmEnvironment environment = null;
	
	static Exception initError = null;
	static UnsatisfiedLinkError linkError = null;
	static String user; 
	static boolean loaded = false;
	static boolean ready = false;
	
    private static final String[] strings;
    
    public static UnsatisfiedLinkError getLinkError() {
    	return linkError;
    }
    
    public static boolean isLoaded() {
    	return loaded;
    }
    public static boolean isReady() {
    	return ready;
    }
    public static String getUser() {
    	return user;
    }
    public static XtStudyInfoList getStudyInfoList() {
    	
    	if (environment == null) {
    		return null;
    	}
    	
    	return environment.getStudyInfoList();
    	
    }
    
    public static  XtParadigmSurvey openSurvey(String study, String survey, int surveyType) throws Exception {
		RefractionContext[] mainMgr = EchosInterfaceJNI.getContexts();
		
		if (surveyType == 1) {
			int surveyType2 = 0;
			surveyType2++;
		}
		
		String space = "";
    	
		SurveySelection.select(study, survey);
		XtParadigmSurvey mySurvey = new XtParadigmSurvey(study + space + survey, surveyType);	
		boolean ok = mySurvey.isValid();
		String detail = mySurvey.getDetail();
		
	    if (ok == false) {
	    	throw new Exception(strings[3] + study + " " + survey + strings[34] + detail);
	    }
	    try {
	    	if (ok == false) {
	    		System.out.println(strings[3] + study + " " + survey);
	    	}
	    } catch (Exception e) {
	    	throw e;
	    }
	    int num = mySurvey.getLineCount();
	    for (int j = 0; j < num; j++) {
	    	if (mainMgr == null) {
	    		break;
	    	}
	    	XtLineInfo lineInfo = mySurvey.getLine(j);
	    	
	    	lineInfo.getName();
	    	lineInfo.getNumber();
	    	
		    if (mainMgr == null) {
		    	break;
		    }
	    }
	    return mySurvey;
	}

	
	public static List<XtLineInfo> getLineInfos(String study, String survey, int surveyType) throws Exception {
		RefractionContext[] mainMgr = EchosInterfaceJNI.getContexts();
		
		
		if (environment == null) {
			return null;
		}
		String space = "";

		SurveySelection.select(study, survey);
		XtParadigmSurvey mySurvey = new XtParadigmSurvey(study + space + survey, surveyType);	
	    boolean ok = mySurvey.isValid();
	    String detail = mySurvey.getDetail();
		
	    if (ok == false) {
	    	throw new Exception(strings[17] + study + " " + survey + strings[10] + detail);
	    }
	    
	    List<XtLineInfo> lines = new ArrayList<XtLineInfo>();
	    
	    int num = mySurvey.getLineCount();
	    for (int j = 0; j < num; j++) {
	    	XtLineInfo lineInfo = mySurvey.getLine(j);
	    	
	    	lineInfo.getName();
	    	
	    	try {
			    if (mainMgr == null) {
			    	break;
			    }
			    lines.add(lineInfo);
	    	} catch (Exception e) {
	    		throw e;
	    		
	    	}
	    }
	    return lines;
	}
	
	public static XtParadigmFileRecList loadFileRecords(String study, String survey, int surveyType) throws Exception {
		RefractionContext[] mainMgr = EchosInterfaceJNI.getContexts();
		
		
		if (environment == null) {
			return null;
		}
		String space = "";

		SurveySelection.select(study, survey);
		XtParadigmSurvey mySurvey = new XtParadigmSurvey(study + space + survey, surveyType);	
	    boolean ok = mySurvey.isValid();
	    String detail = mySurvey.getDetail();
		
	    if (ok == false) {
	    	throw new Exception(strings[3] + study + " " + survey + strings[34] + detail);
	    } 
	    int num = mySurvey.getLineCount();
	    for (int j = 0; j < num; j++) {
	    	if (mainMgr == null) {
	    		break;
	    	}
	    	XtLineInfo lineInfo = mySurvey.getLine(j);
	    	
	    	String detail2 = lineInfo.getName();
	    	long lineNum = lineInfo.getNumber();
	    		
			System.out.println(detail2);
			System.out.println(lineNum);
	    	
		    if (mainMgr == null) {
		    	break;
		    }
	    }
	    
	    XtParadigmFileRecList list = mySurvey.getFileRecords();
	    
	    int numFiles = list.getCount();
	    System.out.println(strings[2] + numFiles);
	   
	    
	    return list;
	}

    static {
        // Decodes the string table; the first table uses key 106, the second key 76
        String[] decoded = new String[36];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char entryLength = '\u0015';
        int pos = -1;
        int key = 106;
        boolean secondTable = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, Math.min(pos + entryLength, encoded.length())).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 4;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += entryLength) < length) {
                entryLength = encoded.charAt(pos);
                continue;
            }
            if (secondTable) {
                break;
            }
            secondTable = true;
            encoded = "";
            length = "".length();
            entryLength = '\u0003';
            pos = -1;
            key = 76;
        }
        strings = decoded;
        
        environment = null;
        initError = null;
        linkError = null;
        loaded = (ready = false);
    }
	
	

	EchosLoader(String userName) {
		user = userName;
	}
	
	public static boolean isEnvironmentOpen() {
		if (environment == null) {
			return false;
		} else {
			return true;
		}
	}
	public static boolean initialize() {
		boolean ok1 = EnvironmentChecker.checkEnvironmentVariable(strings[5]);
		
		if (!ok1) {
			return false;
		}
		boolean ok = loadNativeLibrary();
		if (ok == false) {
			Exception e = getInitError();
			String metaMessage = strings[16];
			boolean loaded1 = isLoaded();
			boolean ready1 = isReady();
			if (loaded1 == false) {
				metaMessage = strings[11];
			}
			if (ready1 == false) {
				metaMessage = strings[7];
			}
			String message = "";
			if (e != null) {
				message = e.getMessage();					
			}
			javax.swing.JOptionPane.showMessageDialog(null,metaMessage, message,
					javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return ok;
	}
	
	public static boolean loadNativeLibrary() {
		try {
			RefractionContext[] mainMgr = EchosInterfaceJNI.getContexts();
			

			if (initError != null) {
				return false;
			}
			if (environment != null) {
				return true;
			}
			try {
				try {
					String owner = com.SoldeBex.Shared.SharedApplicationData
							.singleton().getEchosUser();
					if (owner.equals("")) {

						EchosLogin.prompt();
					}
					owner = com.SoldeBex.Shared.SharedApplicationData
							.singleton().getEchosUser();
					if (owner.equals("")) {
						javax.swing.JOptionPane.showMessageDialog(null,
								EchosLoader.strings[32],
								EchosLoader.strings[35],
								javax.swing.JOptionPane.ERROR_MESSAGE);
						return false;
					}
					String version = System
							.getenv(EchosLoader.strings[30]);
					
					
					if (version == null) {
						javax.swing.JOptionPane
								.showMessageDialog(
										null,
										EchosLoader.strings[15]
												+ EchosLoader.strings[19]
												+ EchosLoader.strings[18]
												+ EchosLoader.strings[23],
										EchosLoader.strings[4],
										javax.swing.JOptionPane.ERROR_MESSAGE);
						return false;
					}

					boolean isVersion = version
							.equals(EchosLoader.strings[12])
							|| version.equals(EchosLoader.strings[8])
							|| version.equals(EchosLoader.strings[6])
							|| version.equals(EchosLoader.strings[33])
							|| version.equals(EchosLoader.strings[20]);

					if (isVersion == false) {
						StringBuilder buff = new StringBuilder();
						buff.append(EchosLoader.strings[29] + version
								+ EchosLoader.strings[22]);

						javax.swing.JOptionPane.showMessageDialog(null,
								buff.toString(), EchosLoader.strings[4],
								javax.swing.JOptionPane.ERROR_MESSAGE);
						return false;
					}
					String fileMajor = EchosLoader.strings[14]
							+ version
							+ EchosLoader.strings[31];
					String baseDir = com.BrasaLin.Application.ApplicationPaths.getInstallDirectory();
					String pathName = baseDir
							+ EchosLoader.strings[27]
							+ fileMajor;

					if (version.equals(EchosLoader.strings[25])) {
						pathName = baseDir
								+ EchosLoader.strings[0];
					}
					String prefix = EchosLoader.strings[9];

					if (version.equals(EchosLoader.strings[25])) {
						prefix = EchosLoader.strings[24];
						if (mainMgr == null && version.equals(EchosLoader.strings[13])) {
							prefix = EchosLoader.strings[1];
						}
					} else if (version.equals(EchosLoader.strings[13])) {
						prefix = EchosLoader.strings[1];
					}

					java.io.File f = new java.io.File(prefix + fileMajor);
					if (f.exists()) {
						pathName = f.getAbsolutePath();
					}
					try {
						java.io.File file = new java.io.File(pathName);
						if (!file.exists()) {
							throw new Exception(EchosLoader.strings[26]
									+ pathName);
						}
						System.load(pathName);
					} catch (UnsatisfiedLinkError e) {
						linkError = e;
						String message = e.getMessage();
						throw new Exception(EchosLoader.strings[21]
								+ message);
					}
					loaded = true;
					user = owner;
					environment = new XtParadigmEnvironment();
					XtStringList dummy = new XtStringList();
					dummy.add("");
					dummy.add("");
					dummy.add("");
					dummy.add("");
					Result result = environment.open(dummy);
					if (result.getStatus() != 0) {
						environment = null;
						String errorm = result.getMessage();
						throw new Exception(EchosLoader.strings[28]
								+ errorm);
					}
					EchosSession.start(user);
					return true;
				} catch (UnsatisfiedLinkError e) {
					throw e;
				}
			} catch (Exception e) {
				initError = e;
				return false;
			}
		} catch (UnsatisfiedLinkError e) {
			throw e;
		}
	}
	
	public static Exception getInitError() {
		return initError;
	}
	
  	public static String findLineText(int lineNumber, XtParadigmSurvey survey) throws Exception {
  		String lineText = "";
		RefractionContext[] mainMgr = EchosInterfaceJNI.getContexts();

  		int num = survey.getLineCount();
  		for (int i = 0; i < num; i++) {
  			
  			XtLineInfo lineInfo = survey.getLine(i);
  			long lineNum = lineInfo.getNumber();
  			if (lineNum == lineNumber) {  				
  				lineText = lineInfo.getText();
  				break;
  			}
  			
  			if (mainMgr == null) {
  				break;
  			}
  				
  				
  		}
  		return lineText;
  	
  	}

}
