// Stand-in for the maker's graph library GraphElem (an element of a protocol graph holding its data).
package com.inscoper.graph;

public class GraphElem<T> {
	private T data;

	public GraphElem(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
