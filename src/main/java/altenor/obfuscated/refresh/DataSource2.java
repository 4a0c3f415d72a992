package altenor.obfuscated.refresh;

/**
 * 刷新时读取的原始数据
 */
public interface DataSource2 {

    byte[] read() throws Exception;
}
