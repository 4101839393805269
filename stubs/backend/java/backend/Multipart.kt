/* Part of the backend replacement (see Backend.kt): reads a multipart/form-data body. */
package backend

object Multipart {
    fun parse(raw: ByteArray, contentType: String, form: MutableMap<String, String>, files: MutableMap<String, MutableList<Upload>>) {
        val boundary = ("--" + contentType.substringAfter("boundary=").trim('"')).toByteArray()
        var start = indexOf(raw, boundary, 0)
        while (start >= 0) {
            val partStart = start + boundary.size + 2
            val next = indexOf(raw, boundary, partStart)
            if (next < 0) break
            val headerEnd = indexOf(raw, "\r\n\r\n".toByteArray(), partStart)
            val headers = String(raw, partStart, headerEnd - partStart)
            val content = raw.copyOfRange(headerEnd + 4, next - 2)
            val disposition = headers.lines().first { it.lowercase().startsWith("content-disposition") }
            val name = Regex("name=\"([^\"]*)\"").find(disposition)!!.groupValues[1]
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            if (fileName != null) {
                val type = headers.lines().firstOrNull { it.lowercase().startsWith("content-type") }?.substringAfter(':')?.trim() ?: ""
                files.getOrPut(name) { ArrayList() }.add(Upload(fileName, type, content))
            } else {
                form[name] = String(content)
            }
            start = next
        }
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}
