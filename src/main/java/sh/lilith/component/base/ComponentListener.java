package sh.lilith.component.base;

/**
 * 组件监听器的标记接口，每个组件的回调接口都继承它。
 */
public interface ComponentListener {
}
