/*
 * Supplies the raw bytes for each refresh, and any failure surfaces as an Exception.
 */
package altenor.obfuscated.refresh;

/**
 * 刷新时读取的原始数据
 */
public interface DataSource {

    byte[] read() throws Exception;
}
