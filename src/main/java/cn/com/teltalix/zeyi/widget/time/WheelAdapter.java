package cn.com.teltalix.zeyi.widget.time;

/**
 * 滑轮adapter接口
 */
public interface WheelAdapter {

    /**
     * 获取滑轮数目
     */
    public int getItemsCount();
    
    /**
     * 接口返回给定索引的条目
     */
    public String getItem(int index);
    
    /**
     * 获得最大条目的字符长度
     */
    public int getMaximumLength();
}
