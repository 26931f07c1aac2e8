// Stand-in for a material date picker internal whose click runs one action (perform).
package datepicker

open class DatePickerAction {
    open fun perform() {}
}
