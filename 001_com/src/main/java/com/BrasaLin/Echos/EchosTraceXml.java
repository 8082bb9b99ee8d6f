package com.BrasaLin.Echos;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.Echos.EchoDescriptor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EchosTraceXml {

    private static final String[] strings;

    // Decodes the packed string table: two packed parts, each split into length-prefixed chunks.
    static {
        String[] decoded = new String[50];
        int decodedCount = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0019';
        int position = -1;
        int key = 77;
        boolean secondPart = false;
        while (true) {
            position++;
            decoded[decodedCount++] = decode(packed.substring(position, Math.min(position + chunkLength, packed.length())), key);
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            key = 76;
        }
        strings = decoded;
    }

    public static final String ELEMENT_TRACE = strings[21];
    public static final String ATTR_NAME = strings[3];
    public static final String ATTR_GROUP = strings[32];
    public static final String ATTR_OFFSET = strings[46];
    public static final String ATTR_SOURCE = strings[31];
    public static final String ATTR_COUNT = strings[30];
    public static final String ATTR_INDEX = strings[15];

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 31;
                    break;
                case 4:
                    mask = 73;
                    break;
                case 5:
                    mask = 53;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public static String buildTraceXml(XtParadigmFileRec fileRec, String groupName, String fileName, int ensembleIndex) throws Exception {
        try {
            long offset = fileRec.getOffset();
            String source = fileRec.getSource();
            int index = fileRec.getIndex();
            return writeTraceXml(offset, source, groupName, fileName, index, ensembleIndex);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public static String writeTraceXml(long offset, String source, String groupName, String fileName, int traceIndex, int ensembleIndex) throws Exception {
        try {
            Document doc = Tools_XML.createDocument();
            Element root = doc.createElement(ELEMENT_TRACE);
            doc.appendChild(root);

            root.setAttribute(ATTR_NAME, groupName);
            root.setAttribute(ATTR_GROUP, fileName);
            root.setAttribute(ATTR_OFFSET, Long.toString(offset));
            root.setAttribute(ATTR_SOURCE, source);
            root.setAttribute(ATTR_COUNT, Integer.toString(ensembleIndex));
            root.setAttribute(ATTR_INDEX, Integer.toString(traceIndex));

            return Tools_XML.writeDocumentToString(doc);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public static TraceHeaderInfo parseTraceHeader(String xml) {
        RefractionContext[] contexts = EchosInterfaceJNI.getContexts();
        TraceHeaderInfo info = new TraceHeaderInfo();
        try {
            Document doc = Tools_XML.readDocumentFromString(xml);
            Element root = null;
            boolean searchAborted = false;
            if (doc.hasChildNodes()) {
                NodeList nodes = doc.getChildNodes();
                for (int i = 0, count = nodes.getLength(); i < count; i++) {
                    Node node = nodes.item(i);
                    if (contexts == null) {
                        searchAborted = true;
                        break;
                    }
                    if (node instanceof Element) {
                        Element element = (Element) node;
                        if (element.getNodeName().equals(ELEMENT_TRACE)) {
                            root = element;
                        }
                    }
                }
            }

            if (!searchAborted && root == null) {
                throw new Exception(strings[45]);
            }

            String name = "";
            String group = "";
            String offset = "";
            String source = "";
            String count = "";
            String index = "";
            int traceIndex = -1;

            if (root.hasAttribute(ATTR_NAME)) {
                name = root.getAttribute(ATTR_NAME);
            } else {
                throw new Exception(strings[14]);
            }
            if (root.hasAttribute(ATTR_GROUP)) {
                group = root.getAttribute(ATTR_GROUP);
            } else {
                throw new Exception(strings[2]);
            }
            if (root.hasAttribute(ATTR_COUNT)) {
                count = root.getAttribute(ATTR_COUNT);
            } else {
                throw new Exception(strings[4]);
            }
            if (root.hasAttribute(strings[26])) {
                index = root.getAttribute(ATTR_INDEX);
                traceIndex = Integer.parseInt(index);
            }
            if (root.hasAttribute(ATTR_OFFSET)) {
                offset = root.getAttribute(ATTR_OFFSET);
            } else {
                throw new Exception(strings[4]);
            }
            if (root.hasAttribute(ATTR_SOURCE)) {
                source = root.getAttribute(ATTR_SOURCE);
            } else {
                throw new Exception(strings[10]);
            }

            long offsetValue = Long.parseLong(offset);
            int countValue = Integer.parseInt(count);

            info.name = name;
            info.group = group;
            info.source = source;
            info.traceIndex = traceIndex;
            info.count = countValue;
            info.offset = offsetValue;
            return info;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return info;
    }

    public static TraceFileBinding parseTraceFile(String xml, EchoDescriptor descriptor) throws Exception {
        RefractionContext[] contexts = EchosInterfaceJNI.getContexts();
        try {
            Document doc = Tools_XML.readDocumentFromString(xml);
            Element root = null;
            boolean searchAborted = false;
            if (doc.hasChildNodes()) {
                NodeList nodes = doc.getChildNodes();
                for (int i = 0, count = nodes.getLength(); i < count; i++) {
                    Node node = nodes.item(i);
                    if (contexts == null) {
                        searchAborted = true;
                        break;
                    }
                    if (node instanceof Element) {
                        Element element = (Element) node;
                        if (element.getNodeName().equals(ELEMENT_TRACE)) {
                            root = element;
                        }
                    }
                }
            }

            if (!searchAborted && root == null) {
                throw new Exception(strings[45]);
            }

            String name = "";
            String group = "";
            String offset = "";
            String source = "";
            String count = "";
            int traceIndex = -1;

            if (root.hasAttribute(ATTR_NAME)) {
                name = root.getAttribute(ATTR_NAME);
            } else {
                throw new Exception(strings[14]);
            }
            if (root.hasAttribute(ATTR_GROUP)) {
                group = root.getAttribute(ATTR_GROUP);
            } else {
                throw new Exception(strings[2]);
            }
            if (root.hasAttribute(ATTR_COUNT)) {
                count = root.getAttribute(ATTR_COUNT);
            } else {
                throw new Exception(strings[4]);
            }
            if (root.hasAttribute(ATTR_OFFSET)) {
                offset = root.getAttribute(ATTR_OFFSET);
            } else {
                throw new Exception(strings[4]);
            }
            if (root.hasAttribute(ATTR_INDEX)) {
                String index = root.getAttribute(ATTR_INDEX);
                traceIndex = Integer.parseInt(index);
            }
            if (root.hasAttribute(ATTR_SOURCE)) {
                source = root.getAttribute(ATTR_SOURCE);
            } else {
                throw new Exception(strings[10]);
            }

            long offsetValue = Long.parseLong(offset);
            int countValue = Integer.parseInt(count);

            boolean loaded = EchosLoader.loadNativeLibrary();
            if (!loaded) {
                Exception cause = EchosLoader.getInitError();
                boolean libraryLoaded = EchosLoader.isLoaded();
                boolean libraryReady = EchosLoader.isReady();
                String reason = strings[36];
                if (!libraryLoaded) {
                    reason = strings[13];
                }
                if (!libraryReady) {
                    reason = strings[7];
                }
                String detail = cause != null ? cause.getMessage() : "";
                throw new Exception(reason + strings[42] + detail);
            }

            XtParadigmSurvey survey = EchosLoader.openSurvey(group, name, countValue);
            if (survey == null) {
                throw new Exception(strings[34] + group + "" + name);
            }

            XtParadigmFileRec match = null;
            XtParadigmFileRecList recs = survey.getFileRecs();
            int count2 = recs.size();
            for (int i = 0; i < count2; i++) {
                XtParadigmFileRec rec = recs.get(i);
                long recOffset = rec.getOffset();
                rec.getSource();
                if (recOffset == offsetValue) {
                    match = rec;
                    break;
                }
            }

            if (match == null) {
                throw new Exception(strings[33] + Long.toString(offsetValue) + strings[6] + group + "" + name);
            }

            XtParadigmTraceFile traceFile = new XtParadigmTraceFile(match);
            return new TraceFileBinding(descriptor, traceFile, group, name, source, offsetValue, countValue, traceIndex);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public static XtParadigmTraceFile findTraceFileById(String xml) throws Exception {
        RefractionContext[] contexts = EchosInterfaceJNI.getContexts();
        try {
            Document doc = Tools_XML.readDocumentFromString(xml);
            Element root = (Element) doc.getElementsByTagName(strings[40]).item(0);
            if (root == null) {
                throw new Exception(strings[17]);
            }

            String name = "";
            String group = "";
            String offset = "";
            String source = "";
            String count = "";

            if (root.hasAttribute(strings[18])) {
                name = root.getAttribute(ATTR_NAME);
                if (contexts == null) {
                    throw new Exception(strings[22]);
                }
            } else {
                throw new Exception(strings[22]);
            }
            if (root.hasAttribute(strings[47])) {
                group = root.getAttribute(ATTR_GROUP);
            } else {
                throw new Exception(strings[25]);
            }
            if (root.hasAttribute(strings[37])) {
                count = root.getAttribute(ATTR_COUNT);
            } else {
                throw new Exception(strings[28]);
            }
            if (root.hasAttribute(strings[48])) {
                offset = root.getAttribute(ATTR_OFFSET);
            } else {
                throw new Exception(strings[4]);
            }
            if (root.hasAttribute(strings[19])) {
                source = root.getAttribute(ATTR_SOURCE);
            } else {
                throw new Exception(strings[49]);
            }

            long offsetValue = Long.parseLong(offset);
            int countValue = Integer.parseInt(count);

            boolean loaded = EchosLoader.loadNativeLibrary();
            if (!loaded) {
                Exception cause = EchosLoader.getInitError();
                boolean libraryLoaded = EchosLoader.isLoaded();
                boolean libraryReady = EchosLoader.isReady();
                String reason = strings[35];
                if (!libraryLoaded) {
                    reason = strings[44];
                }
                if (!libraryReady) {
                    reason = strings[23];
                }
                String detail = cause != null ? cause.getMessage() : "";
                throw new Exception(reason + strings[41] + detail);
            }

            XtParadigmSurvey survey = EchosLoader.openSurvey(group, name, countValue);
            if (survey == null) {
                throw new Exception(strings[38] + group + "" + name);
            }

            XtParadigmFileRec match = null;
            XtParadigmFileRecList recs = survey.getFileRecs();
            int count2 = recs.size();
            for (int i = 0; i < count2; i++) {
                XtParadigmFileRec rec = recs.get(i);
                long recOffset = rec.getOffset();
                rec.getSource();
                if (recOffset == offsetValue) {
                    match = rec;
                    break;
                }
            }

            if (match == null) {
                throw new Exception(strings[16] + Long.toString(offsetValue) + strings[20] + group + "" + name);
            }

            return new XtParadigmTraceFile(match);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public static boolean applyGatherStatus(XtParadigmTfGather gather, EchoDescriptor descriptor) throws Exception {
        RefractionContext[] contexts = EchosInterfaceJNI.getContexts();
        if (gather == null) {
            throw new Exception(strings[39]);
        }
        if (descriptor == null) {
            throw new Exception(strings[12]);
        }

        int specCount = descriptor.getChannelCount();
        for (int i = 0; i < specCount; i++) {
            EchoDescriptor.ChannelSpec spec = descriptor.getChannel(i);
            spec.column = gather.findHeader(spec.key);
            spec.type = gather.getHeaderType(spec.key);
            spec.present = spec.column >= 0;
            if (contexts == null) break;
        }

        return true;
    }

    public static boolean fillEnsemble(EchoDescriptor descriptor,
                                       XtParadigmTfGather gather,
                                       Ensemble ensemble,
                                       boolean applyStatics,
                                       boolean readTraces,
                                       TraceReader reader,
                                       int generation,
                                       float[] sampleBuffer) throws Exception {
        RefractionContext[] contexts = EchosInterfaceJNI.getContexts();
        if (gather == null) {
            throw new Exception(strings[24]);
        }
        if (ensemble == null) {
            throw new Exception(strings[29]);
        }
        if (readTraces && reader == null) {
            throw new Exception(strings[27]);
        }
        if (applyStatics) {
            descriptor.bindDictionary(ensemble.dictionary());
            applyGatherStatus(gather, descriptor);
        }

        int fieldCount = descriptor.getChannelCount();
        int sampleCount = gather.getSampleCount();
        if (readTraces) {
            if (generation != sampleCount) {
                throw new Exception(strings[0]);
            }
            if (sampleBuffer == null) {
                throw new Exception(strings[1]);
            }
            if (sampleBuffer.length != sampleCount) {
                throw new Exception(strings[8]);
            }
        }

        int loadedCount = gather.getTraceCount();
        for (int traceIndex = 0; traceIndex < loadedCount; traceIndex++) {
            EnsembleTrace trace = ensemble.addTrace();
            FloatArrayWrapper target = trace.data();
            Column_Abstract header = trace.header();
            if (contexts == null) return applyStatics;

            if (applyStatics) {
                for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
                    EchoDescriptor.ChannelSpec spec = descriptor.getChannel(fieldIndex);
                    if (spec.column >= 0) {
                        if (spec.type == HeaderValueType.XtTypeInt) {
                            int value = gather.getInt(traceIndex, spec.column);
                            header.putInt(spec.headerColumn, value);
                        } else if (spec.type == HeaderValueType.XtTypeFloat) {
                            float value = gather.getFloat(traceIndex, spec.column);
                            header.putFloat(spec.headerColumn, value);
                        } else if (spec.type == HeaderValueType.XtTypeDouble) {
                            double value = gather.getDouble(traceIndex, spec.column);
                            header.putDouble(spec.headerColumn, value);
                        } else {
                            header.putDouble(spec.headerColumn, spec.defaultValue);
                        }
                    } else {
                        header.putDouble(spec.headerColumn, spec.defaultValue);
                    }
                }
            }

            if (readTraces) {
                float sampleStart = 0.0f;
                float sampleInterval = (float) gather.getSampleInterval();
                gather.readTrace(traceIndex, reader, sampleCount);
                for (int i = 0; i < sampleCount; i++) {
                    sampleBuffer[i] = SampleUtils.sampleAt(reader, i);
                }
                target.insertArray(sampleBuffer, sampleCount);
                target.setFirstSampleCoord(sampleStart);
                target.setSampleInterval(sampleInterval);
            }
        }

        Tools_Ensemble.computeAzimuthAndOffset(ensemble);
        return true;
    }

    public static boolean loadTraces(XtParadigmTraceFile traceFile,
                                     EchoDescriptor descriptor,
                                     Ensemble ensemble,
                                     long[] traceOffsets,
                                     int traceIndex,
                                     boolean readTraces,
                                     boolean applyStatics,
                                     float[] sampleBuffer) throws Exception {
        RefractionContext[] contexts = EchosInterfaceJNI.getContexts();
        try {
            if (traceFile == null) {
                throw new Exception(strings[43]);
            }

            System.nanoTime();

            readTraces = readTraces && descriptor != null;
            int sampleCount = traceFile.getSampleCount();
            applyStatics = applyStatics && sampleCount > 0 && sampleBuffer != null;
            traceIndex = Math.min(traceIndex, traceOffsets.length);

            if (traceFile.getOpenState() == 0) {
                boolean info = traceFile.open();
                if (!info) {
                    String message = traceFile.getLastError();
                    throw new Exception(strings[5] + message);
                }
            }

            long maxOffset = traceFile.getTraceCount();

            XtTraceHeader headerInfo = new XtTraceHeader(traceFile);
            TraceReader traceReader = SampleUtils.createReader(sampleCount);

            String opName = strings[11];
            traceFile.setOperationName(opName);
            String fmtName = strings[9];
            traceFile.setFormatName(fmtName);

            for (int i = 0; i < traceIndex; i++) {
                long offset = traceOffsets[i];
                if (contexts == null) return offset != 0L;

                if (offset < 0 || offset >= maxOffset) continue;

                traceFile.readTrace(traceReader, sampleCount, 0, headerInfo, offset);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
        return true;
    }

    public void process(Ensemble ensemble, int[] offsets, int count, boolean useStatics, boolean useNative) throws Exception {
    }

}
