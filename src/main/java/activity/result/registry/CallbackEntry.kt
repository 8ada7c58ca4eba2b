package activity.result.registry

import activity.result.contract.ResultContract

/** A registered key's callback with the contract that parses its results. */
data class CallbackEntry(val callback: (Any?) -> Unit, val contract: ResultContract)
