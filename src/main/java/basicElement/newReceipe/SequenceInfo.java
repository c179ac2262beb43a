package basicElement.newReceipe;

import com.inscoper.api.Status;

/**
 * A recipe run: its sequence number and the status the sequence leaves.
 */
public class SequenceInfo {

	private final int seqNum;
	private final Status status;

	public SequenceInfo(int seqNum, Status status) {
		this.seqNum = seqNum;
		this.status = status;
	}

	public int getSeqNum() {
		return seqNum;
	}

	public Status getStatus() {
		return status;
	}
}
