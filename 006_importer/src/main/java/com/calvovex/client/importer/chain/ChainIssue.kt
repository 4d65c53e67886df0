package com.calvovex.client.importer.chain

/**
 * A problem found in a draft chain.
 *
 * [blocking] = true means the user must fix it before saving. A false issue is
 * a heads-up that [message] still explains.
 */
sealed class ChainIssue(val blocking: Boolean) {
    /**
     * Each subclass builds this in a getter, so it is recomputed on every read and takes no part
     * in data-class equality.
     */
    abstract val message: String

    /** The same node is used on two different hops. */
    data class Duplicate(
        val name: String,
        val first: Int,
        val second: Int,
    ) : ChainIssue(blocking = true) {
        /**
         * first and second are zero-based hop indices shown plus one, so first = 0, second = 2
         * reads as hops 1 and 3.
         */
        override val message: String
            get() = "「$name」在第 ${first + 1} 跳和第 ${second + 1} 跳都用了，同一个节点不能用两次"
    }

    /** The last hop cannot relay UDP, so the chain as a whole carries no UDP. Not blocking. */
    data class ExitNoUdp(
        val exitName: String,
        val exitLabel: String,
    ) : ChainIssue(blocking = false) {
        override val message: String
            get() = "最后一跳「$exitName」（$exitLabel）转不了 UDP，这条链走不了 UDP，部分游戏和语音通话会用不了"
    }

    /** Chain is shorter than the minimum number of hops. */
    data class TooFew(val count: Int) : ChainIssue(blocking = true) {
        /**
         * The text fixes the minimum at 2 hops; count is only echoed back.
         */
        override val message: String
            get() = "至少要 2 跳，现在只有 $count 跳"
    }

    /** Chain is longer than the maximum number of hops. */
    data class TooMany(val count: Int) : ChainIssue(blocking = true) {
        /**
         * The text fixes the maximum at 3 hops; count is only echoed back.
         */
        override val message: String
            get() = "最多 3 跳，现在有 $count 跳"
    }

    /**
     * Hop [next] carries UDP, but hop [prev], the one feeding it, cannot relay
     * UDP.
     */
    data class UdpBlocked(
        val prev: Int,
        val prevName: String,
        val prevLabel: String,
        val next: Int,
        val nextName: String,
        val nextLabel: String,
    ) : ChainIssue(blocking = true) {
        /**
         * Indices are zero-based and shown plus one; the text offers two ways out: replace hop
         * prev, or switch hop next to TCP.
         */
        override val message: String
            get() = "第 ${next + 1} 跳「$nextName」走 UDP（$nextLabel），" +
                "第 ${prev + 1} 跳「$prevName」（$prevLabel）转不了 UDP。" +
                "换一个第 ${prev + 1} 跳，或者把第 ${next + 1} 跳换成走 TCP 的节点"
    }

    /**
     * The feeding hop has never been tested, so whether it can relay UDP is
     * unknown. Not blocking: it gets tested before saving.
     */
    data class UdpUntested(
        val prev: Int,
        val prevName: String,
        val next: Int,
        val nextName: String,
        val nextLabel: String,
    ) : ChainIssue(blocking = false) {
        override val message: String
            get() = "第 ${next + 1} 跳「$nextName」走 UDP（$nextLabel），" +
                "第 ${prev + 1} 跳「$prevName」能不能转 UDP 还没测过，保存前会先测一下"
    }

    /**
     * [hop] runs an access whitelist, so the IP of the node in front of it must
     * be added or the hop rejects the connection. Not blocking.
     */
    data class Whitelist(
        val hop: Int,
        val hopName: String,
        val prevName: String,
        val prevAddress: String?,
    ) : ChainIssue(blocking = false) {
        /**
         * A null prevAddress means the front node's IP is not yet known, so the text asks for a
         * test to reveal it instead of naming one.
         */
        override val message: String
            get() = if (prevAddress != null) {
                "$hopName 开着访问白名单，要把${prevName}的 IP $prevAddress 加进去，不然第 ${hop + 1} 跳会被拒"
            } else {
                "$hopName 开着访问白名单，要把${prevName}的出口 IP 加进去（先测一下就能看到），不然第 ${hop + 1} 跳会被拒"
            }
    }
}
