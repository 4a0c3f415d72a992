package altenor.obfuscated.refresh;

/**
 * parseData的结果，由子类定义内容
 */
public interface ParsedResult {
}
