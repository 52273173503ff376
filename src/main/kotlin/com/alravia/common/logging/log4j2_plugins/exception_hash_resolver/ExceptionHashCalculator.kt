/*
 * Turns a throwable into a short alphanumeric fingerprint of its stack traces. calculate walks the
 * throwable depth-first: first its own frames, then each suppressed throwable, then its cause.
 * Each kept frame's class, method, file and line go into a fresh SimpleHasher, and the final
 * 64-bit state is Base62-encoded. Frames whose class name matches an exclusion pattern add
 * nothing. Per-call state lives only in the hasher and the visited set.
 */
package com.alravia.common.logging.log4j2_plugins.exception_hash_resolver

import io.seruco.encoding.base62.Base62
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Simple stateless facade for calculating (Base62) hashes of exceptions. Usually environment-dependent data is skipped.
 */
object ExceptionHashCalculator {

    /**
     * Markers are mixed in before a suppressed or cause subtree, so identical frames hash
     * differently depending on where they hang.
     */
    private val SUPPRESSED_HASH = "SUPPRESSED".hashCode()
    private val CAUSE_HASH = "CAUSE".hashCode()
    private val BASE62 = Base62.createInstance()

    /**
     * Calculates a Base62 (alphanumeric) hash for a given [exception].
     * The hash is based exclusively on its stack traces and excludes environment-dependent stack frames.
     */
    fun calculate(exception: Throwable): String {
        val hasher = SimpleHasher()
        // The set is identity-based, so distinct throwables are compared by reference and never
        // via equals.
        val visitedExceptions = Collections.newSetFromMap(IdentityHashMap<Throwable, Boolean>())
        updateDigestWithThrowable(hasher, exception, visitedExceptions)
        // The absolute state becomes 8 big-endian bytes, then Base62 text.
        return String(BASE62.encode(hasher.hashAsByteArray))
    }

    private val EXCLUDED_STACKTRACE_ELEMENTS = listOf(
        "\\$\\\$FastClassByCGLIB\\$\\\$",
        "\\$\\\$EnhancerBySpringCGLIB\\$\\\$",
        "^sun\\.reflect\\..*\\.invoke",
        "^com\\.sun\\.",
        "^sun\\.net\\.",
        "^net\\.sf\\.cglib\\.proxy\\.MethodProxy\\.invoke",
        "^org\\.springframework\\.cglib\\.",
        "^org\\.springframework\\.transaction\\.",
        "^org\\.springframework\\.validation\\.",
        "^org\\.springframework\\.app\\.",
        "^org\\.springframework\\.aop\\.",
        "^java\\.lang\\.reflect\\.Method\\.invoke",
        "^org\\.springframework\\.ws\\..*\\.invoke",
        "^org\\.springframework\\.ws\\.transport\\.",
        "^org\\.springframework\\.ws\\.soap\\.saaj\\.SaajSoapMessage\\.",
        "^org\\.springframework\\.ws\\.client\\.core\\.WebServiceTemplate\\.",
        "^org\\.springframework\\.web\\.filter\\.",
        "^org\\.apache\\.tomcat\\.",
        "^org\\.apache\\.catalina\\.",
        "^org\\.apache\\.coyote\\.",
        "^java\\.util\\.concurrent\\.ThreadPoolExecutor\\.runWorker",
        "^java\\.lang\\.Thread\\.run$"
    ).map { it.toRegex() }

    private fun updateDigestWithThrowable(hasher: SimpleHasher, exception: Throwable, visitedExceptions: MutableSet<Throwable>) {
        if (visitedExceptions.contains(exception)) {
            return
        }
        for (stackTraceElement in exception.stackTrace) {
            val className = stackTraceElement.className
            // Every pattern is searched within the class name only, and any hit drops the whole
            // frame.
            if (EXCLUDED_STACKTRACE_ELEMENTS.any { it.containsMatchIn(className) }) {
                continue
            }
            hasher.update(className)
            hasher.update(stackTraceElement.methodName)
            // A frame without a file name adds nothing here.
            stackTraceElement.fileName?.let { hasher.update(it) }
            hasher.update(stackTraceElement.lineNumber)
        }
        for (suppressed in exception.suppressed) {
            hasher.update(SUPPRESSED_HASH)
            updateDigestWithThrowable(hasher, suppressed, visitedExceptions)
        }
        exception.cause?.let {
            hasher.update(CAUSE_HASH)
            updateDigestWithThrowable(hasher, it, visitedExceptions)
        }
        // A throwable is added only after its subtree is hashed, and one reached again later is
        // skipped.
        visitedExceptions.add(exception)
    }
}
