/*
 * Lets a refresher test the network and hand over parsed results.
 */
package altenor.obfuscated.refresh;

/**
 * 判断网络是否可用，并接收每次刷新的结果
 */
public interface ConnectivityChecker {

    boolean isConnected();

    void deliver(ParsedResult result);
}
