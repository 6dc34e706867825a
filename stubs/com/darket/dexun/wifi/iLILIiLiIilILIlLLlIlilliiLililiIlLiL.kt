// Stand-in for the calling app's generated string decoder: it decodes nothing.
package com.darket.dexun.wifi

object iLILIiLiIilILIlLLlIlilliiLililiIlLiL {
    fun ILILILLLIILiIILIiIIliIlIiIlllLliilllIl(data: ByteArray, key: ByteArray): String = String(data)
}
