package unnamed

class PairResult {
    var IsSubscription = false

    /**
     * Stays null until assigned, so readers must check it before using any field.
     */
    var ConstellationMatchingData: ConstellationMatchingDataBean? = null

    class ConstellationMatchingDataBean {
        var Content: String? = null
        var Zong: String? = null
        var QinQing: String? = null
        var YouQing: String? = null
        var AiQing: String? = null
        var HunYin: String? = null
        var Key1: String? = null
        var Key2: String? = null
        var Advice: String? = null
        /**
         * Defaults to 0 when never set.
         */
        var Id = 0
        var KeyTitle1: String? = null
        var KeyTitle2: String? = null
    }
}
