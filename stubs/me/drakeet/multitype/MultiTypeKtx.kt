// Stand-in for the Kotlin extensions of MultiType 3.5.0 (multitype-kotlin, not served); the Java
// library itself is the real one from Maven Central. Only the forms the app calls.
package me.drakeet.multitype

import kotlin.reflect.KClass

fun <T : Any> MultiTypeAdapter.register(clazz: KClass<out T>, binder: ItemViewBinder<T, *>) =
    register(clazz.java, binder)

inline fun <reified T : Any> MultiTypeAdapter.register(binder: ItemViewBinder<T, *>) =
    register(T::class.java, binder)

fun <T : Any> MultiTypeAdapter.register(clazz: KClass<T>): OneToManyFlow<T> = register(clazz.java)

/** Picks the binder of an item by its class, as [OneToManyEndpoint.withClassLinker] does. */
fun <T> OneToManyEndpoint<T>.withKotlinClassLinker(linker: (position: Int, item: T) -> KClass<out ItemViewBinder<T, *>>) =
    withClassLinker { position, item -> linker(position, item).java }
