package com.welremex.shdr_sdk.utils

object ShellUtils {

    /**
     * Runs the command in sh (su when isRoot) and waits for it; result -1 when it cannot start.
     */
    fun executeCommand(command: String, isRoot: Boolean, isNeedResultMsg: Boolean): CommandResult = try {
        val process = Runtime.getRuntime().exec(arrayOf(if (isRoot) "su" else "sh", "-c", command))
        var errorMsg = ""
        val errorReader = Thread { errorMsg = process.errorStream.bufferedReader().readText() }.apply { start() }
        val successMsg = process.inputStream.bufferedReader().readText()
        errorReader.join()
        if (isNeedResultMsg) CommandResult(process.waitFor(), successMsg, errorMsg) else CommandResult(process.waitFor())
    } catch (e: Exception) {
        CommandResult(-1, errorMsg = e.message ?: "")
    }
}
