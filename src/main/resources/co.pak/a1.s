k 1
