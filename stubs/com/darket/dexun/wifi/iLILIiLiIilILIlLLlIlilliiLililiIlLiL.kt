// Stand-in for the calling app's generated string decoder: it decodes nothing and hands the bytes back as they are.
package com.darket.dexun.wifi

object iLILIiLiIilILIlLLlIlilliiLililiIlLiL {
    fun ILILILLLIILiIILIiIIliIlIiIlllLliilllIl(data: ByteArray, key: ByteArray): String = String(data)
}
