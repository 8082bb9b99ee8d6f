/*
 * Iterates ensembles from the first worker of an EnsembleWorker_Sequence and passes each one
 * through the remaining workers in order. Validation is deferred to the first hasNext, next or
 * reset call through ensureStarted. That check requires a non-empty sequence whose first worker is
 * an ensemble source, and on failure it records errorMessage and throws. Progress and message
 * level are copied from the source worker after each next. An externally set halt flag stops
 * iteration until reset clears it.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.ResetableIterator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Import.ImportWorker;

public class SequenceEnsembleIterator implements ResetableIterator<Ensemble> {
String sourceName;
protected EnsembleWorker_Sequence sequence;
protected EnsembleWorker_Base currentWorker;
Ensemble currentEnsemble;
boolean repeat;
boolean done;
boolean started = false;
boolean ready = false;
String errorMessage;
RefractionContext refregistry;
/**
 * Set from outside through setHalt; it makes hasNext report false without touching the worker.
 */
boolean halted = false;
double percentDone;

String messageLevel = ""; // originated from EnsembleWorker_Base

public SequenceEnsembleIterator(RefractionContext refregistry, boolean repeat,
		EnsembleWorker_Sequence sequence, String sourceName) {
	this.refregistry = refregistry;
	this.repeat = repeat;
	this.sequence = sequence;
	this.sourceName = sourceName;
}

/**
 * Each failure path sets done and leaves a reason in errorMessage, either a table string or the
 * caught exception's message. The method returns true only when worker 0 reports itself as an
 * ensemble source.
 */
protected boolean checkEnsembleSource() {
	try {
		if (sequence.size() < 1) {
			errorMessage = strings[1];
			done = true;
			return false;
		}
		currentWorker = sequence.worker(0);

		ParameterTree pt = currentWorker.parameterTree();
		String mode = pt.string_get(strings[2],
									ImportWorker.GatherType.Shot.name());

		if (currentWorker.isEnsembleSource()) {
			return true;
		} else {
			errorMessage = strings[0];
			done = true;
			return false;
		}
	} catch (Exception e) {
		ExceptionMonitor.add(e);
		errorMessage = e.getMessage();
	}
	done = true;
	return false;

}

public boolean getHalt() {
	return halted;
}

public void setHalt(boolean halt) {
	this.halted = halt;
}

public String getMessageLevel2() { // originated from EnsembleWorker_Base
	return messageLevel;
}

public double getPercentDone() {
	return percentDone;
}

public boolean hasNext() throws Exception {
	this.ensureStarted();

	try {
		return currentWorker.hasMoreEnsembles() && !halted;
	} catch (Exception e) {
		throw unwrap(e);
	}
}

@Override
public Ensemble next() throws Exception {
	this.ensureStarted();

	try {
		// ready becomes true only after a successful start check, so after a failed start every
		// call throws the stored error again.
		if (!ready) {
			throw new Exception(errorMessage);
		}
	} catch (Exception e) {
		throw unwrap(e);
	}
	// Worker 0 supplies the ensemble, and each later worker's output(0) becomes the next input.
	// Example: with three workers, worker 2's output is returned; with one worker, the source
	// ensemble is returned unchanged.
	Ensemble result = currentWorker.nextEnsemble();
	for (int ii = 1; ii < sequence.size(); ii++) {
		EnsembleWorker_Base workerN = sequence.worker(ii);
		workerN.performWork(result); // Note: process the ensemble
										// retrieved and then call output(0) to
										// get the processed result
		result = workerN.output(0);
	}

	// Progress and message level are taken from the source worker, not from the last processing
	// worker.
	percentDone = currentWorker.percentDone();
	messageLevel = currentWorker.messageLevel2; // originated from
												// EnsembleWorker_Base

	return result;
}

/**
 * started is set before the check, so validation runs at most once, and only that first call can
 * throw from here.
 */
void ensureStarted() throws Exception {
	if (!started) {
		started = true;
		boolean b = checkEnsembleSource();
		try {
			if (!b) {
				throw new Exception(errorMessage);
			}
		} catch (Exception e) {
			throw unwrap(e);
		}
		ready = b;
	}
}

/**
 * Clears halt, message level and progress, then asks the source worker to rewind its input so
 * iteration can begin again.
 */
public void reset() throws Exception {
	this.ensureStarted();
	this.halted = false;
	this.messageLevel = "";
	this.percentDone = 0;
	currentWorker.resetInputWorker();
}

private static Exception unwrap(Exception e) {
	return e;
}

private static final String[] strings;

static {
	// Decodes three entries in a single pass. The character before each chunk gives its length,
	// and each character is XORed with key ^ mask, with mask cycling by index mod 7.
	String[] decoded = new String[3];
	int count = 0;
	String encoded = "";
	int length = encoded.length();
	char chunkLength = ' ';
	int position = -1;

	while (true) {
		char[] chars = encoded.substring(++position, Math.min(position + chunkLength, encoded.length())).toCharArray();
		int key = 107;

		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 68;
				break;
			case 1:
				mask = 106;
				break;
			case 2:
				mask = 26;
				break;
			case 3:
				mask = 86;
				break;
			case 4:
				mask = 40;
				break;
			case 5:
				mask = 32;
				break;
			default:
				mask = 44;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}

		decoded[count++] = new String(chars).intern();
		if ((position += chunkLength) < length) {
			chunkLength = encoded.charAt(position);
			continue;
		}
		break;
	}

	strings = decoded;
}
}
