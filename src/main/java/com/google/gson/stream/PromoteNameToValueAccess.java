package com.google.gson.stream;

import java.io.IOException;

import com.google.gson.internal.JsonReaderInternalAccess;
import com.google.gson.internal.bind.JsonTreeReader;

/**
 * Re-reads the pending name token as a value token. A stored peek of 0 means nothing is peeked
 * yet, so the next token is computed first.
 */
class PromoteNameToValueAccess extends JsonReaderInternalAccess
{

    // Re-reads the pending name token as a value token
    @Override
    public void promoteNameToValue(JsonReader reader) throws IOException
    {
        if(reader instanceof JsonTreeReader)
        {
            ((JsonTreeReader)reader).promoteNameToValue();
        } else
        {
            int peeked = reader.peeked;
            if(peeked == 0)
                peeked = reader.doPeek();
            // Only peeked tokens 13, 12 and 14 are accepted, becoming 9, 8 and 10; any other token
            // throws with its place in the input.
            if(peeked == 13)
                reader.peeked = 9;
            else
            if(peeked == 12)
                reader.peeked = 8;
            else
            if(peeked == 14)
                reader.peeked = 10;
            else
                throw new IllegalStateException("Expected a name but was " + reader.peek() + reader.locationString());
        }
    }
}
