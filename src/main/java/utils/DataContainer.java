package utils;

/**
 * Something that holds a piece of data that can be read back and replaced.
 */
public interface DataContainer<T> {
	void setData(T data);

	T getData();
}
