/*
 * The kinds of safe item fields; id is what an archive stores.
 */
package studio.solsanor.onesafe.domain.model.safeitem

enum class SafeItemFieldKind(val id: String) {
    Text("text"),
    CreditCardNumber("creditCardNumber"),
    Iban("iban"),
    Number("number"),
    Password("password"),
    Email("email"),
    Url("url"),
    Phone("phone"),
    Note("note"),
    Hour("hour"),
    Date("date"),
    YearMonth("yearMonth"),
    Photo("photo"),
    Video("video"),
    File("file"),
}
