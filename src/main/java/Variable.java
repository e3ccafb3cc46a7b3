// 剧本变量：名字和数值
public class Variable {
    /**
     * A script variable's name, paired with its integer value.
     */
    String name;
    int value;
}
