package unnamed;

/**
 * 六组讯息参数的取得与检查。
 */
public interface RequestParams {

    /**
     * Each getter has a matching isXValid check. The checks are declared in a different order from
     * the getters.
     */
    public MessageParams getFirst();

    public MessageParams getSecond();

    public MessageParams getThird();

    public MessageParams getFourth();

    public MessageParams getFifth();

    public MessageParams getSixth();

    public boolean isFirstValid(MessageParams obj);

    public boolean isThirdValid(MessageParams obj);

    public boolean isFourthValid(MessageParams obj);

    public boolean isFifthValid(MessageParams obj);

    public boolean isSecondValid(MessageParams obj);

    public boolean isSixthValid(MessageParams obj);
}
