package com.BrasaLin.Echos;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Application.ApplicationBase;
import com.BrasaLin.Refraction.RefractionToken;
import com.BrasaLin.Windows.Echos.EnvVarChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class EchosLibrary {

    public static XtParadigmEnvironment environment;
    static Exception initFailure;
    static UnsatisfiedLinkError linkError;


    static String userName;
    static boolean loaded;
    static boolean ready;
    private static final String[] reStrngs;

    static {
        String[] decoded = new String[36];
        int count = 0;
        // Two encoded blocks; each is a run of segments, every segment after the first prefixed by its length.
        String encoded = "";
        int key = 84;
        int segmentLength = '\u000b';
        int position = 0;
        boolean secondBlock = false;
        while (true) {
            String segment = encoded.substring(position, Math.min(position + segmentLength, encoded.length()));
            decoded[count++] = decode(segment, key);
            position += segmentLength;
            if (position < encoded.length()) {
                segmentLength = encoded.charAt(position);
                position++;
            } else if (!secondBlock) {
                secondBlock = true;
                encoded = "";
                key = 46;
                segmentLength = '\u001b';
                position = 0;
            } else {
                break;
            }
        }
        reStrngs = decoded;
    }

    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 63;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 93;
                    break;
                case 4:
                    mask = 105;
                    break;
                case 5:
                    mask = 58;
                    break;
                default:
                    mask = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public static UnsatisfiedLinkError getLinkError() {
        return linkError;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean isReady() {
        return ready;
    }

    public static String getUserName() {
        return userName;
    }

    public static XtStudyInfoList getStudyInfoList() {
        if (environment == null) return null;
        XtStudyInfoList studyInfoList = environment.getStudyInfoList();
        return studyInfoList;
    }

    public static XtParadigmSurvey openSurvey(String directory, String surveyName, int openMode) throws Exception {
        RefractionToken[] tokens = EchosInterfaceJNI.getTokens();

        String paradigmName = directory + "" + surveyName;
        SurveyAccess.recordOpen(directory, surveyName);

        XtParadigmSurvey survey = new XtParadigmSurvey(paradigmName, openMode);

        // Check if survey opened successfully
        boolean opened = survey.isOpen();
        String error = survey.getErrorMessage();

        if (!opened) {

            throw new Exception(reStrngs[17] + directory + " " + surveyName + reStrngs[22] + error);
        }

        // Debug output
        if (!opened) {
            System.out.println(reStrngs[17] + directory + " " + surveyName);
        }

        int numLines = survey.getLineCount();

        for (int i = 0; i < numLines; i++) {
            if (tokens == null) break;
            XtLineInfo line = survey.getLine(i);
            line.getLineName();
            line.getLineId();
        }


        return survey;
    }

    public static List<XtLineInfo> getLineInfos(String directory, String surveyName, int openMode) throws Exception {
        RefractionToken[] tokens = EchosInterfaceJNI.getTokens();
        if (environment == null) return null;

        String paradigmName = directory + "" + surveyName;
        SurveyAccess.recordOpen(directory, surveyName);

        XtParadigmSurvey survey = new XtParadigmSurvey(paradigmName, openMode);

        // Check if survey opened successfully
        boolean opened = survey.isOpen();
        String error = survey.getErrorMessage();

        if (!opened) {

            throw new Exception(reStrngs[17] + directory + " " + surveyName + reStrngs[22] + error);
        }

        List<XtLineInfo> lines = new ArrayList<>();
        int numLines = survey.getLineCount();

        for (int i = 0; i < numLines; i++) {
            XtLineInfo line = survey.getLine(i);
            line.getLineName();
            if (tokens == null) break;
            lines.add(line);
        }
        return lines;

    }

    public static XtParadigmFileRecList getFileRecords(String directory, String surveyName, int openMode) throws Exception {
        RefractionToken[] tokens = EchosInterfaceJNI.getTokens();
        if (environment == null) return null;

        String paradigmName = directory + "" + surveyName;
        SurveyAccess.recordOpen(directory, surveyName);

        XtParadigmSurvey survey = new XtParadigmSurvey(paradigmName, openMode);

        // Check if survey opened successfully
        boolean opened = survey.isOpen();
        String error = survey.getErrorMessage();

        if (!opened) {

            throw new Exception(reStrngs[10] + directory + " " + surveyName + reStrngs[18] + error);
        }


        int numLines = survey.getLineCount();

        for (int i = 0; i < numLines; i++) {
            if (tokens == null) break;
            XtLineInfo line = survey.getLine(i);
            String lineName = line.getLineName();
            long lineId = line.getLineId();
            System.out.println(lineName);
            System.out.println(lineId);
        }
        XtParadigmFileRecList recList = survey.getFileRecList();
        int recSize = recList.size();
        System.out.println(reStrngs[32] + recSize);

        return recList;

    }


    EchosLibrary(String eUser) {


        userName = eUser;
    }

    public static boolean isEnvironmentReady() {
        if (environment == null) {
            return false;
        }
        return true;
    }

    public static boolean initialize() {
        boolean success = EnvVarChecker.requireEnvVar(reStrngs[27]);
        if (!success) {
            return false;
        }
        if (loadLibrary()) {
            return true;
        }
        Exception e = getInitError();
        boolean bl = isLoaded();
        boolean bl2 = isReady();
        String eChosDesc = reStrngs[4];
        if (!bl) eChosDesc = reStrngs[34];
        if (!bl2) eChosDesc = reStrngs[11];
        String eMessage = "";
        if (e != null) {
            eMessage = e.getMessage();
        }
        JOptionPane.showMessageDialog(null, eChosDesc, eMessage, JOptionPane.ERROR_MESSAGE);
        return false;
    }

    public static boolean loadLibrary() {
        RefractionToken[] tokens = EchosInterfaceJNI.getTokens();

        if (initFailure != null) return false;
        if (environment != null) return true;
        try {

            String echosUser = SharedApplicationData.singleton().getEchosUser();
            if (echosUser.equals("")) RefractionSession.requestUser();
            echosUser = SharedApplicationData.singleton().getEchosUser();
            if (echosUser.equals("")) {
                JOptionPane.showMessageDialog(null, reStrngs[7], reStrngs[33], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            String echosVer = System.getenv(reStrngs[13]);
            if (echosVer == null) {
                StringBuilder sb = new StringBuilder();
                sb.append(reStrngs[35]);
                sb.append(reStrngs[29]);
                sb.append(reStrngs[16]);
                sb.append(reStrngs[20]);
                JOptionPane.showMessageDialog(null, sb.toString(), reStrngs[6], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            boolean validEchos = echosVer.equals(reStrngs[5])
                    || echosVer.equals(reStrngs[8])
                    || echosVer.equals(reStrngs[2])
                    || echosVer.equals(reStrngs[30])
                    || echosVer.equals(reStrngs[21]);
            if (!validEchos) {
                StringBuilder sb = new StringBuilder();
                sb.append(reStrngs[12] + echosVer + reStrngs[1]);
                JOptionPane.showMessageDialog(null, sb.toString(), reStrngs[6], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            String dllName = reStrngs[0] + echosVer + reStrngs[14];
            String baseDirectory = ApplicationBase.getBaseDirectory();
            String dllPath = baseDirectory + reStrngs[3] + dllName;
            if (echosVer.equals(reStrngs[25])) dllPath = baseDirectory + reStrngs[26];
            File dllFile;
            String localPath = reStrngs[23] + dllName;
            boolean skipAlternate = false;
            if (echosVer.equals(reStrngs[25])) {
                localPath = reStrngs[28] + dllName;
                skipAlternate = tokens != null;
            }
            if (!skipAlternate && echosVer.equals(reStrngs[15])) localPath = reStrngs[24] + dllName;
            dllFile = new File(localPath);
            if (dllFile.exists()) {
                dllPath = dllFile.getAbsolutePath();
            }


            try {
                dllFile = new File(dllPath);
                if (!dllFile.exists()) {
                    throw new Exception(reStrngs[31] + dllPath);
                }
                System.load(dllPath);
            } catch (UnsatisfiedLinkError e) {
                linkError = e;
                String eMsg = e.getMessage();
                throw new Exception(reStrngs[19] + eMsg);
            }
            loaded = true;
            userName = echosUser;
            environment = new XtParadigmEnvironment();
            XtStringList v2 = new XtStringList();
            v2.add("");
            v2.add("");
            v2.add("");
            v2.add("");
            Result result = environment.initialize(v2);
            if (result.getCode() != 0) {
                environment = null;
                String message = result.getMessage();
                throw new Exception(reStrngs[9] + message);
            }
            PlotTypes.initialize(userName);
            return true;
        } catch (Exception e) {
            initFailure = e;
            return false;
        }
    }

    public static Exception getInitError() {
        return initFailure;
    }

    public static String findLineText(int targetLineId, XtParadigmSurvey hSurveyHandle) throws Exception {
        RefractionToken[] tokens = EchosInterfaceJNI.getTokens();

        String lineName = "";
        int numLines = hSurveyHandle.getLineCount();
        for (int lineCounter = 0; lineCounter < numLines; lineCounter++) {

            XtLineInfo lineInfo = hSurveyHandle.getLine(lineCounter);
            long lineId = lineInfo.getLineId();
            if (lineId == targetLineId) {
                lineName = lineInfo.getLineText();
                if (tokens != null) break;
            }
            if (tokens == null) break;
        }
        return lineName;
    }
}
