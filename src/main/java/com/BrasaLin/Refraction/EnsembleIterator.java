/*
 * Produces ensembles one at a time from the first worker of a sequence and passes each through the
 * remaining workers in order, as a resettable iterator. The hasNext, next and reset methods each
 * call ensureStarted first, so setup happens lazily on the first of them. A failed setup leaves an
 * error message that next later rethrows. Setting the halt flag makes hasNext report no more
 * ensembles.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.ResetableIterator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Import.ImportKind;

/*
 * EnsembleIterator
 *
 * Autonomously generate ensembles from the worker(s)
 */

public class EnsembleIterator implements ResetableIterator<Ensemble> {
	/**
	 * Filled once by the static block below; initialize uses its entries as error messages and as
	 * a parameter key.
	 */
	private final static String[] strings;

	// Decodes the message strings
	static {
		String[] decoded = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = ' ';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length())).toCharArray();
			int key = 98;
			for (int idx = 0; idx < chars.length; idx++) {
				int mask;
				switch (idx % 7) {
					case 0: mask = 89; break;
					case 1: mask = 18; break;
					case 2: mask = 29; break;
					case 3: mask = 105; break;
					case 4: mask = 61; break;
					case 5: mask = 123; break;
					default: mask = 82; break;
				}
				// Each character is XORed with the key combined with a mask picked by its position
				// modulo 7.
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// Moves past the current chunk; the character found there gives the next chunk's
			// length, and decoding stops once the end is passed.
			if ((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
			} else {
				strings = decoded;
				break;
			}
		}
	}

	RefractionSession owner;
	boolean single;
	protected EnsembleWorker_Sequence sequence;
	protected EnsembleWorker_Base worker;
	boolean started = false;
	/**
	 * Becomes true only after initialize succeeds; next throws while it is false.
	 */
	boolean ready = false;

	String errorMessage;
	boolean errored;

	String label;
	Ensemble current;

	// Operation control
	boolean halted = false;
	double percentDone;
	String messageLevel2 = "";


	// Constructor...
	public EnsembleIterator(RefractionSession owner, boolean single, EnsembleWorker_Sequence sequence, String label) {
		this.owner = owner;
		this.single = single;
		this.sequence = sequence;
		this.label = label;
	}

	/**
	 * Requires a non-empty sequence whose first worker is an ensemble source. Failures, including
	 * caught exceptions, are recorded in errorMessage and errored rather than thrown.
	 */
	protected boolean initialize() {

		try {
			//
			// Ensemble source
			//

			if (sequence.size() < 1) {
				//
				// no workers in the chain
				errorMessage = strings[2];
				errored = true;
				return(false);
			} else {

				worker = sequence.worker(0);
				ParameterTree params = worker.parameterTree();
				String mds = params.string_get(strings[1], ImportKind.GatherType.Shot.name());

				if (!worker.isEnsembleSource()) {
					errorMessage = strings[0];
					errored = true;
					return(false);
				}
			}

			return (true);
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			errored = true;
			return(false);
		}
	}

	public boolean getHalt() {
		return(halted);
	}
	public void setHalt(boolean value) {
		halted = value;
	}

	public String getMessageLevel2() {
		return(messageLevel2);
	}
	public double getPercentDone() {
		return(percentDone);
	}

	public boolean hasNext()
	throws Exception
	{
		boolean gNs = false;

		try {

			ensureStarted();

			gNs = worker.hasMoreEnsembles();
			if(gNs) {
				// A halt request overrides the worker, so iteration ends early without consuming
				// more ensembles.
				if(halted) gNs = false;
			}

		} catch(Exception ex) {
			throw ex;
		}

		return(gNs);
	}

	@Override
	public Ensemble next()
	throws Exception
	{
		boolean firstStageOnly = RefractionControl.firstStageOnly();
		Ensemble e;
		Ensemble retval = null;

		try {

			ensureStarted();

			if(!ready) {
				throw new Exception(errorMessage);
			} else {
				e = worker.nextEnsemble();

				// Starts at 1 because worker 0 is the source. With three workers, the source's
				// ensemble goes through worker 1, and its output 0 then goes through worker 2.
				for(int index = 1; index < sequence.size(); index++) {
					EnsembleWorker_Base worker = sequence.worker(index);
					worker.performWork(e);
					e = worker.output(0);

					// Return after the first stage when requested
					if(firstStageOnly) {
						// This early return skips the progress updates below.
						return(e);
					}
				}

				retval = e;

				// The worker may expose additional details about current operation.

				percentDone = worker.percentDone();
				messageLevel2 = worker.errorMessage;
			}

		} catch(Exception ex) {
			throw ex;
		}

		return(retval);
	}

	// Ensure that the worker has been initialised.
	// Throws an exception on initialisation error.

	void ensureStarted()
	throws Exception
	{
		if(!started) {
			// Set before initialize so that setup is tried only once; after a failure, next throws
			// with the stored message.
			started = true;
			boolean iX = initialize();
			if(!iX) {
				throw new Exception(errorMessage);
			} else {
				ready = iX;
			}
		}
	}

	public void reset()
	throws Exception
	{
		try {

			//
			// Make sure things are initialised first

			ensureStarted();

			halted = false;
			messageLevel2 = "";
			percentDone = 0.0d;

			// Rewinds the source; the progress fields are cleared first so stale values are not
			// reported.
			worker.resetInputWorker();

		} catch(Exception ex) {
			throw ex;
		}
	}
}
