package esign.utils.modeladapter.impl;

/**
 * 模块适配器基类
 */
public abstract class ModelAdapterBase {
}
