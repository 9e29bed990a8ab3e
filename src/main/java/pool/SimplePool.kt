/*
 * Keeps released instances in a fixed-size array used as a stack, with no locking. release pushes
 * at index size, and acquire pops from the top and clears that slot. For example, with a size of
 * 2, releasing a and b fills the pool, releasing c returns false, and acquire returns b.
 */
package pool

import androidx.core.util.Pools

/**
 * 简单的对象池的实现
 */
open class SimplePool<T: Any>(maxPoolSize: Int): Pools.Pool<T> {

    /**
     * Number of pooled items; slots 0 until size are filled and the rest are null.
     */
    private var size: Int = 0

    init {
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
    }

    private val elements: Array<Any?> = arrayOfNulls(maxPoolSize)

    /**
     * 释放一个对象
     */
    override fun release(instance: T): Boolean {
        // Compares by identity, scanning every pooled slot on each release.
        if(isInPool(instance)){
            throw java.lang.IllegalStateException("Already in the pool!")
        }

        // 如果池中未满
        return if (size < elements.size){
            elements[size] = instance
            size++
            true
        } else {
            false
        }
    }

    /**
     *
     * 获取一个对象
     *
     */
    override fun acquire(): T? {
        return if(size > 0){
            size--
            val result = elements[size] as T
            // Clears the slot so the pool no longer holds the acquired instance.
            elements[size] = null
            result
        } else {
            null
        }

    }

    fun isInPool(instance: T) : Boolean {
        for(i in 0 until size){
            if(elements[i] === instance){
                return true
            }
        }

        return false
    }
}
